// Stand-in for Luban (top.zibin:Luban): the progress of a compression run, on the main thread.
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {

    void onStart();

    /** Once per input, in input order. */
    void onSuccess(File file);

    void onError(Throwable e);
}
