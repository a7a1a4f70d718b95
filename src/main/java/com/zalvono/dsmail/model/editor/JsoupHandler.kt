/*
 * Keeps one in-memory Jsoup document whose #content div holds the mail body being composed, edits
 * it for replies, quotes, signatures and prepended text, and serializes it for sending. setContent
 * loads HTML, setBlockQuotes stores quote HTML, and initEditor then puts that HTML in place of
 * placeholder blockquotes whose syno-mc-blockquote attribute holds an index. setAsReply wraps the
 * current body in a styled blockquote placed below an empty signature block. getContent builds its
 * two HTML forms from clones of #content and reports them, with plain text, data-URL images and
 * sticker images, as one JSON string.
 */
package com.zalvono.dsmail.model.editor

import android.webkit.ValueCallback
import com.google.gson.Gson
import com.zalvono.dsmail.model.data.message.ComposingMessage
import java.util.Date
import org.jsoup.Jsoup
import org.jsoup.nodes.Attribute
import org.jsoup.nodes.Attributes
import org.jsoup.nodes.Element
import org.jsoup.nodes.TextNode
import org.jsoup.parser.Parser
import org.jsoup.parser.Tag

class JsoupHandler {
    /**
     * Every method reaches the body through the #content div, so callers change its inner HTML
     * rather than replacing the document.
     */
    private val doc = Jsoup.parse("<html><body><div id=\"content\"></div></body></html>")
    /**
     * Quote HTML strings whose positions match the numbers in the placeholders' syno-mc-blockquote
     * attributes; setBlockQuotes writes it and fillBlockquotes reads it under the same lock.
     */
    private val quoteStringList = ArrayList<String>()

    fun setContent(html: String) {
        // Sets only the inner HTML of #content; the quotes stay unfilled until initEditor runs.
        doc.getElementById("content")?.html(html)
    }

    fun setBlockQuotes(quoteStrings: List<String>) {
        // Clear and refill happen under one lock, so fillBlockquotes never sees a half-replaced
        // list.
        synchronized(quoteStringList) {
            quoteStringList.clear()
            quoteStringList.addAll(quoteStrings)
        }
    }

    /**
     * Call after setContent and setBlockQuotes, because it acts on placeholders that are already
     * in the document.
     */
    fun initEditor() {
        fillBlockquotes()
    }

    private fun fillBlockquotes() {
        synchronized(quoteStringList) {
            // The first pass pairs placeholders with quote strings by position: the i-th
            // placeholder in document order goes with the i-th string.
            val elements = doc.select("#content blockquote[syno-mc-blockquote]")
            quoteStringList.forEachIndexed { index, qs ->
                val d = Jsoup.parse(qs, "", Parser.xmlParser())
                // A quote whose top-level elements are all blank, or that has no element at top
                // level, has its placeholder removed rather than filled.
                if (!atLeastOneHaveContent(d)) elements[index].remove()
            }
            // Removed placeholders no longer have a parent, so only the kept ones are replaced,
            // each by the quote chosen by its own attribute value, which must parse as an Int.
            elements.filter { it.hasParent() }.forEach { el ->
                val syno_mc_blockquote = el.attr("syno-mc-blockquote")
                val index = syno_mc_blockquote.toInt()
                el.before(quoteStringList[index])
                el.remove()
            }
        }
    }

    private fun atLeastOneHaveContent(el: Element): Boolean {
        // any returns false when there are no children, so a text-only quote counts as empty.
        return el.children().any { !customIsBlank(it.html()) }
    }

    /**
     * Strips non-breaking spaces, zero-width spaces and newlines in the form the XML parser
     * serializes them, then trims, so markup holding only those counts as empty.
     */
    private fun customIsBlank(str: String): Boolean {
        return str
                .replace(Jsoup.parse("&nbsp;", "", Parser.xmlParser()).html(), "")
                .replace(Jsoup.parse("&#8203;", "", Parser.xmlParser()).html(), "")
                .replace(Jsoup.parse("\n", "", Parser.xmlParser()).html(), "")
                .trim()
                .isEmpty()
    }

    /**
     * Rebuilds #content as a spacer, the empty signature div, the title HTML, and then a
     * blockquote with a left border holding the old body; a body of <p>Hi</p> with title T ends as
     * spacer, signature, T, <blockquote><p>Hi</p></blockquote>.
     */
    fun setAsReply(title: String) {
        doc.getElementById("content")?.apply {
            val attrs = Attributes()
                    .put(Attribute("style", "padding-left: 5px; margin-left: 5px;" +
                            "border-left: #c8d2dc 2px solid;"))
                    .put(Attribute("syno-mc-class", "syno-mc-blockquote"))
            val blockquote = Element(Tag.valueOf("blockquote"), "", attrs)
            // The HTML is copied before empty() clears the children; in the other order the quote
            // would be empty.
            blockquote.html(this.html())
            this.empty()
            this.append(emptySignature)
            this.append(title)
            this.appendChild(blockquote)
        }
    }

    fun prependText(text: String) {
        // Newlines become <br> so plain text keeps its lines; the rest of the text is inserted as
        // HTML.
        val replacedText = text.replace("\n", "<br>")
        doc.getElementById("content")?.prepend(replacedText)
    }

    fun setSignature(signature: String) {
        // Checks only direct children of #content that carry syno-mc-class; signature blocks
        // receive the new HTML, and forward content and other classes are left as they are.
        doc.select("div#content > div[$ATTR_KEY_SYNO_MC_CLASS]").forEach { el ->
            when (val mcClass = el.attr(ATTR_KEY_SYNO_MC_CLASS)) {
                ATTR_VALUE_SYNO_MC_FORWARD_CONTENT -> return@forEach
                ATTR_VALUE_SYNO_MC_SIGNATURE -> el.html(signature)
            }
        }
    }

    /**
     * Each HTML form comes from its own clone, so cid rewriting appears only under "html" and
     * "originalHtml" keeps the old sources; a missing #content gives empty strings. The callback
     * runs at once, on the calling thread.
     */
    fun getContent(callback: ValueCallback<String>, inlineImageMap: Map<String, String>) {
        val elementWithInlineImage = getCloneContent(inlineImageMap)
        val elementWithoutInlineImage = getCloneContent()

        val map = mapOf(
                "originalHtml" to (elementWithoutInlineImage?.html() ?: ""),
                "html" to (elementWithInlineImage?.html() ?: ""),
                "text" to getContentTextWithReplyFormat(),
                "dataURLImages" to listDataURLImages(),
                "stickers" to getStickerImages()
        )

        callback.onReceiveValue(Gson().toJson(map))
    }

    /**
     * The default empty map gives an unmodified copy.
     */
    private fun getCloneContent(inlineImageMap: Map<String, String> = mapOf()): Element? {
        val thisDoc = doc.getElementById("content")
        val clonedDoc = thisDoc?.clone()
        clonedDoc?.apply {
            //set inline image cid
            inlineImageMap.forEach {
                setInlineImageCid(this, it.key, it.value)
            }
        }
        return clonedDoc
    }

    private fun setInlineImageCid(content: Element, timestamp: String, cid: String) {
        // An empty key would leave the selector with no id, so it is skipped.
        if (timestamp.isEmpty()) return
        // The key is matched as an element id, the id that listDataURLImages gives each data-URL
        // image; src and syno-mc-cid are set on every match.
        val imgElement = content.select("img#$timestamp")
        imgElement.attr("src", "cid:$cid")
        imgElement.attr("syno-mc-cid", cid)
    }

    /**
     * Turns each quote level into lines prefixed with '>', so <blockquote>a<br>b</blockquote>
     * gives "> a" and "> b". It edits the live #content and then restores it from the saved HTML.
     */
    private fun getContentTextWithReplyFormat(): String {
        val thisDoc = doc.getElementById("content") ?: return ""

        //for recovery
        val beforeHtml = thisDoc.html()

        // text() would join all lines into one. Source newlines in text are only spaces in HTML, so
        // they become spaces; each block gets a "\r" before and after it. In wholeText() each <br>
        // is a "\n", and a run of "\r" (with a <br> just before it) ends one line.
        thisDoc.allElements.flatMap { it.textNodes() }.forEach { it.text(it.text()) }
        thisDoc.select("div, p, blockquote").forEach { it.before(TextNode("\r")).after(TextNode("\r")) }
        // A "\n", or a run of spaces and "\r" optionally led by one "\n", together with the spaces
        // around it, becomes one "\n"; for example "a \r\r b" becomes "a\nb".
        fun lines(el: Element) = el.wholeText().replace(Regex(" *(\n?[ \r]*\r|\n)[ \r]*"), "\n").trim()

        //find the deepest blockquote
        var deepestBlockquotes = thisDoc.select("blockquote:not(:has(blockquote))")

        //change each blockquote to '>' format text
        while(deepestBlockquotes.isNotEmpty()) {
            val size = deepestBlockquotes.size
            for (index in 0 until size) {
                val blockquote = deepestBlockquotes[index]
                val newLine = doc.createElement("div")
                // Quotes are replaced from the innermost outward, so an outer quote reads lines
                // that already carry a prefix, and two levels give "> > a".
                newLine.text(
                        lines(blockquote)
                        .split("\n")
                        .joinToString("\n") {
                            // An empty line gets ">" with no trailing space.
                            if (it.isEmpty()) ">" else "> $it"
                        }
                )
                //replace blockquote with plain text
                blockquote.replaceWith(newLine)
            }
            //find deepest blockquote again and do for loop
            deepestBlockquotes = thisDoc.select("blockquote:not(:has(blockquote))")
        }

        // Read before the restore, because the restore brings the blockquotes back and removes the
        // '>' text.
        val pureText = lines(thisDoc)

        //restore the original content
        thisDoc.html(beforeHtml)
        
        return pureText
    }

    /**
     * For each <img> whose src is a base64 data URL, reports an id, a name built from the current
     * millis, the image index and an extension, and the part of the src after the first comma.
     * With index 2 and src data:image/png;base64,AAA the name is <millis>2.png and the data is
     * AAA. An image without an id gets the timestamp as its id in the live document.
     */
    private fun listDataURLImages(): Array<ComposingMessage.DataURLImage> {
        val list = mutableListOf<ComposingMessage.DataURLImage>()
        doc.select("div#content img").forEachIndexed { imgIndex, imgEl ->
            val src = imgEl.attr("src")
            base64ImgRegex.find(src)?.groupValues?.also { matchResult ->
                val timestamp = "${Date().time}$imgIndex"
                //Generate an timestamp name for the inline image. If inline image already have id, use it as temporary id.
                val id = imgEl.attr("id").takeIf { it.isNotEmpty() } ?: timestamp.also { imgEl.attr("id", it) }.let { imgEl.attr("id") }
                //If matched, extract capture group as extension name. e.g. png
                val fileExtension = if (matchResult.size == 2 && matchResult[1].isNotEmpty()) ".${matchResult[1]}" else ".jpg"
                list.add(
                        ComposingMessage.DataURLImage().apply {
                            this.id = id
                            name = "$timestamp$fileExtension"
                            base64DataString = src.split(',')[1]
                        }
                )
            }
        }
        return list.toTypedArray()
    }

    /**
     * Collects images whose src is a file path under a files/account/.../sticker/ directory and
     * reports each one's element id, which may be empty, together with its path.
     */
    private fun getStickerImages(): Array<ComposingMessage.StickerInfo> {
        val list = mutableListOf<ComposingMessage.StickerInfo>()
        doc.select("div#content img").forEach { imgEl ->
            val src = imgEl.attr("src")
            if (!src.matches(base64ImgRegex) && stickerPathRegex.matches(src)) {
                val id = imgEl.attr("id")
                val path = imgEl.attr("src")
                list.add(
                        ComposingMessage.StickerInfo().apply {
                            tempId = id
                            this.path = path
                        }
                )
            }
        }
        return list.toTypedArray()
    }

    companion object {
        private const val ATTR_VALUE_SYNO_MC_SIGNATURE = "syno-mc-signature"
        private const val ATTR_VALUE_SYNO_MC_FORWARD_CONTENT = "syno-mc-forward-content"
        const val ATTR_KEY_SYNO_MC_CLASS = "syno-mc-class"
        /**
         * A spacer div holding two line breaks, then the signature div that setSignature fills
         * later.
         */
        private const val emptySignature =
                "<div><br><br></div>" +
                        "<div class $ATTR_KEY_SYNO_MC_CLASS=\"$ATTR_VALUE_SYNO_MC_SIGNATURE\"></div>"

        private val stickerPathRegex = ".*com\\.zalvono\\.dsmail[^/]*/files/account/.*_.*_.*/sticker/.*".toRegex()
        /**
         * Captures the image subtype, for example png, which becomes the file extension.
         */
        private val base64ImgRegex = "^data:image/([a-zA-Z0-9]*);base64,".toRegex()
    }
}
