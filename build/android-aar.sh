#!/usr/bin/env bash
# Android build steps that Maven has no plugin for (no Gradle, no Android SDK here).
#   android-aar.sh classes LIBS_DIR   unpack the AAR classes into android-libs/target/classes
#   android-aar.sh res APP_DIR        aapt: resources APK, R classes, Robolectric's test_config
#   android-aar.sh sources APP_DIR    the source list: src/main/java and stubs/lib less build/left-out.txt
set -euo pipefail
mode=$1; cd "$2"
root=$(cd .. && pwd)

unzip_classes() { # jar dest: unzip a jar's classes, never its manifest
  unzip -qo "$1" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' -d "$2" || [ $? -eq 1 ]
}

case $mode in
classes)
  rm -rf target/aar-x target/jetify; mkdir -p target/classes target/jetify target/aar-x
  for aar in target/aar/*.aar; do
    name=$(basename "$aar" .aar); x=target/aar-x/$name; mkdir -p "$x"
    unzip -qo "$aar" 'classes.jar' 'libs/*.jar' -d "$x" 2>/dev/null || true
    if [ ! -f "$x/classes.jar" ]; then :
    elif [[ $name =~ $JETIFY_AARS ]]; then cp "$x/classes.jar" "target/jetify/$name.jar"
    else unzip_classes "$x/classes.jar" target/classes
    fi
    for j in "$x"/libs/*.jar; do if [ -f "$j" ]; then unzip_classes "$j" target/classes; fi; done
  done
  ;;
sources)
  # one list of what the build leaves out: a path a line (a folder leaves out all below it), then its reason
  mkdir -p target
  sed -e 's/[[:space:]].*//' -e '/^#/d' -e '/^$/d' "$root/build/left-out.txt" > target/left-out.paths
  (cd "$root" && find src/main/java stubs/lib -name '*.kt' -o -name '*.java' 2>/dev/null | sort || true) |
    awk 'NR==FNR { out[NR]=$0; n=NR; next }
         { for (i = 1; i <= n; i++) if ($0 == out[i] || index($0, out[i] "/") == 1) next; print }' \
      target/left-out.paths - > target/sources.all
  # kotlinc and javac read the list through links that mirror the packages (neither plugin takes a list)
  rm -rf target/src; mkdir -p target/src
  while read -r f; do
    rel=${f#src/main/java/}; rel=${rel#stubs/lib/}; mkdir -p "target/src/$(dirname "$rel")"
    ln -s "$root/$f" "target/src/$rel"
  done < target/sources.all
  ;;
res)
  libs=$root/android-libs/target/aar
  u=target/aar-unpacked; a=target/android; r=target/generated-sources/r
  rm -rf "$u" "$a" "$r"; mkdir -p "$u/_app" "$a/assets" "$r"
  cp -r "$root/src/main/res" "$u/_app/res"
  if [ -d "$root/src/main/assets" ]; then cp -r "$root/src/main/assets/." "$a/assets/"; fi
  for aar in "$libs"/*.aar; do
    name=$(basename "$aar" .aar); d=$u/$name; mkdir -p "$d"
    unzip -qo "$aar" -x 'classes.jar' 'libs/*' -d "$d" 2>/dev/null || [ $? -le 11 ]
    if [ -d "$d/assets" ]; then cp -r "$d/assets/." "$a/assets/"; fi
    rm -rf "$d"/res/*-v3[0-9]*                                              # e) API 30+ resources
  done
  # aapt1 patches, on the copies only
  find "$u" -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)" */>#<attr name="\1"/>#g' \
    -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g'
  find "$u" -path '*/res/*' ! -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -e 's#="@id/#="@+id/#g'
  cp "$root/src/main/AndroidManifest.xml" "$a/AndroidManifest.xml"
  args=(-S "$u/_app/res")
  for d in "$u"/*/res; do
    [[ $d == "$u/_app/res" ]] && continue
    if [ -n "$(ls -A "$d" 2>/dev/null)" ]; then args+=(-S "$d"); fi
  done
  aapt package -f -m --no-crunch --auto-add-overlay -M "$a/AndroidManifest.xml" "${args[@]}" -A "$a/assets" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$r" --output-text-symbols "$a" -F "$a/resources.ap_"
  # R of every library package (its own symbols, the app's values), and of the project's other packages
  app_r=$(find "$r" -name R.java | head -1)
  for p in com.evbetor.baselib com.brabevel.yesdk; do
    mkdir -p "$r/${p//.//}"; sed "s/^package .*;/package $p;/" "$app_r" > "$r/${p//.//}/R.java"
  done
  for d in "$u"/*/; do
    [ -s "$d/R.txt" ] || continue
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    if [ -z "$pkg" ] || [ -f "$r/${pkg//.//}/R.java" ]; then continue; fi
    mkdir -p "$r/${pkg//.//}"
    awk -v pkg="$pkg" '
      NR==FNR { v[$2 " " $3] = $0; next }
      { k = $2 " " $3; if (!(k in v)) next; t[$2] = t[$2] "    " javadecl(v[k]) "\n" }
      function javadecl(line,   f, n, val) { n = split(line, f, " "); val = line; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", val)
        return "public static final " f[1] " " f[3] " = " val ";" }
      END { print "package " pkg ";\npublic final class R {"; for (c in t) print "  public static final class " c " {\n" t[c] "  }"; print "}" }
    ' "$a/R.txt" "$d/R.txt" > "$r/${pkg//.//}/R.java"
  done
  # Robolectric reads the resources APK and the manifest from here
  mkdir -p target/test-classes/com/android/tools
  cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/$a/AndroidManifest.xml
android_merged_assets=$PWD/$a/assets
android_resource_apk=$PWD/$a/resources.ap_
android_custom_package=com.evbetor.driver
PROPS
  # test-only AARs (from Robolectric): classes into test-classes, without Kotlin 2 module files
  for aar in target/aar-test/*.aar; do
    [ -f "$aar" ] || continue
    name=$(basename "$aar"); [ -f "$libs/$name" ] && continue
    rm -rf target/aar-x; mkdir -p target/aar-x; unzip -qo "$aar" classes.jar -d target/aar-x || continue
    unzip -qo target/aar-x/classes.jar -x 'META-INF/*' -d target/test-classes
  done
  ;;
esac
