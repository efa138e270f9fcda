package com.evbetor.baselib.widget

import android.graphics.Color
import android.text.Editable
import android.text.Html
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import org.xml.sax.XMLReader

/**
 * Html.fromHtml handler of a custom font tag (e.g. `<myfont color='#E30101' size='48px'>`): the
 * text inside gets the tag's colour and its size in pixels. Html hands no attributes to a tag
 * handler, so they are read from the parser's current element.
 */
class HtmlTagHandler(private val tagName: String) : Html.TagHandler {

    private class Open(val color: String?, val size: String?)

    override fun handleTag(opening: Boolean, tag: String, output: Editable, xmlReader: XMLReader) {
        if (!tag.equals(tagName, ignoreCase = true)) return
        if (opening) {
            val attributes = attributesOf(xmlReader)
            output.setSpan(Open(attributes["color"], attributes["size"]), output.length, output.length,
                Spanned.SPAN_MARK_MARK)
            return
        }
        val open = output.getSpans(0, output.length, Open::class.java).lastOrNull() ?: return
        val start = output.getSpanStart(open)
        output.removeSpan(open)
        if (start == output.length) return
        open.color?.let { runCatching { Color.parseColor(it) }.getOrNull() }?.let {
            output.setSpan(ForegroundColorSpan(it), start, output.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        open.size?.removeSuffix("px")?.toIntOrNull()?.let {
            output.setSpan(AbsoluteSizeSpan(it), start, output.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    /** The attributes of the element being opened, from the TagSoup parser behind Html. */
    private fun attributesOf(xmlReader: XMLReader): Map<String, String> {
        return try {
            val element = field(xmlReader, "theNewElement") ?: return emptyMap()
            val atts = field(element, "theAtts") as org.xml.sax.Attributes
            (0 until atts.length).associate { atts.getLocalName(it) to atts.getValue(it) }
        } catch (e: ReflectiveOperationException) {
            emptyMap()
        }
    }

    private fun field(target: Any, name: String): Any? {
        val field = target.javaClass.getDeclaredField(name)
        field.isAccessible = true
        return field.get(target)
    }
}
