/*
 * Shared script of the mail browser pages (viewer, editor, quick_compose, printer, parse_date).
 * window.AndroidEditorWrapper holds the functions that model/editor/JavascriptHandler calls by
 * name; every argument arrives as a string. Events go back to the objects the app adds with
 * addJavascriptInterface: SYNOHandler (WebViewController) and SynoJsContextMenuHandler (SynoWebView).
 * window.parseDateByText(text) serves model/editor/TextDateParser.
 */
(function (root) {
  'use strict';
  var doc = root.document;
  var MC = 'syno-mc-class', SIGNATURE = 'syno-mc-signature', LINKS = 'syno-mc-link-attachment';
  var EMPTY_SIG = '<div><br></div><div ' + MC + '="' + SIGNATURE + '"></div>';
  var QUOTE_STYLE = 'padding-left: 5px; margin-left: 5px;border-left: #c8d2dc 2px solid;';
  var st = { mode: 'viewer', quotes: [], markDate: false, arrival: null, aiInitial: null };

  // ---- date finder (parse_date.html and the viewer's date marks) ----
  var MONTHS = ['jan', 'feb', 'mar', 'apr', 'may', 'jun', 'jul', 'aug', 'sep', 'oct', 'nov', 'dec'];
  var DAYS = ['sunday', 'monday', 'tuesday', 'wednesday', 'thursday', 'friday', 'saturday'];
  var MON = '(jan(?:uary)?|feb(?:ruary)?|mar(?:ch)?|apr(?:il)?|may|june?|july?|aug(?:ust)?|sept?(?:ember)?|oct(?:ober)?|nov(?:ember)?|dec(?:ember)?)\\.?';
  var ORD = '(?:st|nd|rd|th)?', YEAR = '(?:,?\\s+(\\d{4}))?';
  function month(s) { return s === 'may' ? -1 : MONTHS.indexOf(s.slice(0, 3).toLowerCase()); } // "may" is the verb
  function year(s) { return s ? (s.length === 2 ? 2000 + +s : +s) : null; }
  var DATE_RULES = [
    [/\b(\d{4})[-\/.](\d{1,2})[-\/.](\d{1,2})\b/g, function (m) { return { y: +m[1], m: m[2] - 1, d: +m[3] }; }],
    [new RegExp('\\b' + MON + '\\s+(\\d{1,2})' + ORD + YEAR + '\\b', 'gi'),
      function (m) { return { y: year(m[3]), m: month(m[1]), d: +m[2] }; }],
    [new RegExp('\\b(\\d{1,2})' + ORD + '\\s+(?:of\\s+)?' + MON + YEAR + '\\b', 'gi'),
      function (m) { return { y: year(m[3]), m: month(m[2]), d: +m[1] }; }],
    [/\b(\d{1,2})\/(\d{1,2})(?:\/(\d{4}|\d{2}))?\b/g, function (m) { return { y: year(m[3]), m: m[1] - 1, d: +m[2] }; }],
    [/\b(?:the\s+)?(day after tomorrow|today|tonight|tomorrow)\b/gi,
      function (m) { return { add: /after/i.test(m[1]) ? 2 : /^tom/i.test(m[1]) ? 1 : 0 }; }],
    [/\b(?:(next|this)\s+)?(sunday|monday|tuesday|wednesday|thursday|friday|saturday)\b/gi,
      function (m) { return { wd: DAYS.indexOf(m[2].toLowerCase()), next: /next/i.test(m[1] || '') }; }]
  ];
  var TIME_RE = /\b(?:(\d{1,2})(?::(\d{2}))?\s*([ap])\.?m\b\.?|(\d{1,2}):(\d{2})(?::\d{2})?\b|(noon|midnight)\b)/gi;
  function timeOf(m) {
    if (m[6]) return { h: /noon/i.test(m[6]) ? 12 : 0, min: 0 };
    var h = +(m[1] || m[4]), min = +(m[2] || m[5] || 0);
    if (m[3]) { if (h < 1 || h > 12) return null; h = h % 12 + (/p/i.test(m[3]) ? 12 : 0); }
    return h < 24 && min < 60 ? { h: h, min: min } : null;
  }
  function tokens(text) {
    var list = [], m, i;
    function add(re, kind, make) {
      re.lastIndex = 0;
      while ((m = re.exec(text))) {
        var v = make(m);
        if (v && (kind === 'time' || v.add !== undefined || v.wd !== undefined || (v.m >= 0 && v.m < 12 && v.d > 0 && v.d < 32)))
          list.push({ i: m.index, end: m.index + m[0].length, kind: kind, v: v });
      }
    }
    for (i = 0; i < DATE_RULES.length; i++) add(DATE_RULES[i][0], 'date', DATE_RULES[i][1]);
    add(TIME_RE, 'time', timeOf);
    list.sort(function (a, b) { return a.i - b.i || b.end - a.end; });
    var lastEnd = 0;
    return list.filter(function (t) { // drop a token that starts inside one already kept
      if (t.i < lastEnd) return false;
      lastEnd = t.end;
      return true;
    });
  }
  // Finds the dates in text, each {i, end, start: Date, finish: Date|null, timeDefined, defaultDate}.
  function findDates(text, ref) {
    var toks = tokens(text), out = [], k = 0;
    while (k < toks.length) {
      var t = toks[k++], g = { i: t.i, end: t.end, date: null, time: null, endTime: null };
      g[t.kind] = t.v;
      if (t.kind === 'date' && toks[k] && toks[k].kind === 'time' && /^\s*(?:,|at|@|from|,\s*at)?\s*$/i.test(text.slice(t.end, toks[k].i))) {
        t = toks[k++]; g.time = t.v; g.end = t.end;
      }
      if (g.time && toks[k] && toks[k].kind === 'time' && /^\s*(?:-|\u2013|to|until|till)\s*$/i.test(text.slice(g.end, toks[k].i))) {
        t = toks[k++]; g.endTime = t.v; g.end = t.end;
      }
      if (!g.date && toks[k] && toks[k].kind === 'date' && /^\s*(?:,|on)?\s*$/i.test(text.slice(g.end, toks[k].i))) {
        t = toks[k++]; g.date = t.v; g.end = t.end;
      }
      var r = resolve(g, ref);
      if (r) out.push(r);
    }
    return out;
  }
  function resolve(g, ref) {
    var y = ref.getFullYear(), m = ref.getMonth(), d = ref.getDate(), v = g.date;
    if (v && v.add !== undefined) d += v.add;
    else if (v && v.wd !== undefined) { var diff = (v.wd - ref.getDay() + 7) % 7; d += diff === 0 && v.next ? 7 : diff; }
    else if (v) {
      if (v.y !== null) y = v.y; // a day without a year is the next one to come
      else if (v.m < m || (v.m === m && v.d < d)) y++;
      m = v.m; d = v.d;
      if (new Date(y, m, d).getDate() !== d) return null;
    }
    var t = g.time || { h: 0, min: 0 }, start = new Date(y, m, d, t.h, t.min), end = null;
    if (g.endTime) {
      end = new Date(y, m, d, g.endTime.h, g.endTime.min);
      if (end < start) end.setDate(end.getDate() + 1);
    }
    return { i: g.i, end: g.end, start: start, finish: end, timeDefined: !!g.time, defaultDate: !v };
  }
  function p2(n) { return (n < 10 ? '0' : '') + n; }
  function offset(d, colon) {
    var o = -d.getTimezoneOffset(), s = o < 0 ? '-' : '+';
    o = Math.abs(o);
    return s + p2(Math.floor(o / 60)) + (colon ? ':' : '') + p2(o % 60);
  }
  function isoDate(d) { // read by TextDateParser.getDate (ISO_DATE_TIME with an offset)
    return d.getFullYear() + '-' + p2(d.getMonth() + 1) + '-' + p2(d.getDate()) + 'T' + p2(d.getHours()) + ':' +
      p2(d.getMinutes()) + ':00' + offset(d, true);
  }
  function javaDate(d) { // read by WebViewController's "EEE MMM d yyyy HH:mm:ss Z" (Locale.US)
    var day = DAYS[d.getDay()], mon = MONTHS[d.getMonth()];
    return day.charAt(0).toUpperCase() + day.slice(1, 3) + ' ' + mon.charAt(0).toUpperCase() + mon.slice(1) + ' ' +
      d.getDate() + ' ' + d.getFullYear() + ' ' + p2(d.getHours()) + ':' + p2(d.getMinutes()) + ':00 ' + offset(d, false);
  }
  function dateVo(r, format) { // the JSON keys of DateVo
    return { 'date-start': format(r.start), 'date-end': r.finish ? format(r.finish) : null,
      'is-time-defined': r.timeDefined, 'use-default-date': r.defaultDate };
  }
  root.parseDateByText = function (text) {
    var found = findDates(String(text || ''), new Date());
    return found.length ? dateVo(found[0], isoDate) : null;
  };

  // ---- helpers ----
  function content() { return doc.getElementById('content'); }
  function isTrue(v) { return v === true || v === 'true'; }
  function esc(s) { return String(s).replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;'); }
  function notify(handler, fn, arg1, arg2) {
    var h = root[handler];
    if (h && typeof h[fn] === 'function') { if (arguments.length > 3) h[fn](arg1, arg2); else h[fn](arg1); }
  }
  function mcChild(cls) {
    var c = content().children;
    for (var i = 0; i < c.length; i++) if (!cls ? c[i].hasAttribute(MC) : c[i].getAttribute(MC) === cls) return c[i];
    return null;
  }
  function userNodes() { // the top-level nodes the user writes: those before the first syno-mc-class block
    var out = [], n = content().firstChild;
    for (; n && !(n.nodeType === 1 && n.hasAttribute(MC)); n = n.nextSibling) out.push(n);
    return out;
  }
  function hasInput(nodes) {
    return nodes.some(function (n) {
      return textOf(n).replace(/[\s\u00a0\u200b]/g, '') !== '' || (n.nodeType === 1 && (n.nodeName === 'IMG' || !!n.querySelector('img')));
    });
  }
  function htmlNodes(html) { var t = doc.createElement('div'); t.innerHTML = html; return t; }
  function absolute(url) { try { return new URL(url, doc.baseURI).href; } catch (e) { return url; } }
  function originSrc(img) { return img.getAttribute('data-origin-src') || img.getAttribute('src') || ''; }
  function cidOf(img) { // an image of the mail itself, as the composer writes it: syno-mc-cid or src="cid:..."
    var src = originSrc(img);
    return img.getAttribute('syno-mc-cid') || (/^cid:/i.test(src) ? src.slice(4) : '');
  }
  function isSticker(img) { return /\/sticker\//.test(originSrc(img)); } // a sticker not yet sent: its file in the app's sticker folder
  function imgs() { return [].slice.call(content().querySelectorAll('img')); }
  function prepareImages(forViewer) {
    imgs().forEach(function (img) {
      var src = img.getAttribute('src');
      if (src && !img.hasAttribute('data-origin-src')) img.setAttribute('data-origin-src', src);
      if (forViewer && src && /^(https?:)?\/\//i.test(src) && !cidOf(img)) { // remote: wait for loadRemoteImages
        img.setAttribute('data-remote-src', src);
        img.removeAttribute('src');
      }
    });
  }
  function changed() { if (st.mode === 'editor' || st.mode === 'quick_compose') notify('SYNOHandler', 'onContentChanged', JSON.stringify(hasInput(userNodes()))); }
  function caretAt(node, atEnd) {
    var sel = root.getSelection && root.getSelection();
    if (!sel) return;
    var r = doc.createRange();
    r.selectNodeContents(node);
    r.collapse(!atEnd);
    sel.removeAllRanges();
    sel.addRange(r);
  }
  function insertAtCaret(node) {
    var sel = root.getSelection && root.getSelection(), c = content();
    var end = node.nodeType === 11 ? node.lastChild : node;
    if (sel && sel.rangeCount && c.contains(sel.getRangeAt(0).startContainer)) {
      var r = sel.getRangeAt(0);
      r.deleteContents();
      r.insertNode(node);
      r.setStartAfter(end);
      r.collapse(true);
      sel.removeAllRanges();
      sel.addRange(r);
    } else {
      var nodes = userNodes(), last = nodes[nodes.length - 1];
      if (last && last.nodeType === 1 && last.nodeName === 'DIV') last.appendChild(node);
      else c.insertBefore(node, mcChild() || null);
    }
  }
  var BLOCK = /^(DIV|P|LI|TR|TABLE|UL|OL|H[1-6]|PRE|HR)$/;
  function textOf(n) { // plain text; quoted lines get "> " as in a reply
    if (n.nodeType === 3) return n.nodeValue.replace(/[ \t\r\n]+/g, ' ');
    if (n.nodeType !== 1 || /^(SCRIPT|STYLE|HEAD)$/.test(n.nodeName) || n.hidden) return '';
    if (n.nodeName === 'BR') return '\n';
    var s = '';
    for (var c = n.firstChild; c; c = c.nextSibling) s += textOf(c);
    if (n.nodeName === 'BLOCKQUOTE') {
      return '\n' + s.replace(/^\n+|\n+$/g, '').split('\n').map(function (l) { l = l.trim(); return l ? '> ' + l : '>'; }).join('\n') + '\n';
    }
    return BLOCK.test(n.nodeName) && s && s.slice(-1) !== '\n' ? s + '\n' : s;
  }
  function plainText() {
    return textOf(content()).split('\n').map(function (l) { return l.trim(); }).join('\n').replace(/\n{3,}/g, '\n\n').trim();
  }
  function cleanClone() { // the body as it is sent or saved: original image sources, no page helpers
    var c = content().cloneNode(true);
    [].forEach.call(c.querySelectorAll('img'), function (img) {
      var o = img.getAttribute('data-origin-src') || img.getAttribute('data-remote-src');
      if (o) img.setAttribute('src', o);
      ['data-origin-src', 'data-remote-src'].forEach(function (a) { img.removeAttribute(a); });
    });
    var ai = c.querySelector('#mb-ai');
    if (ai) { while (ai.firstChild) ai.parentNode.insertBefore(ai.firstChild, ai); ai.parentNode.removeChild(ai); }
    return c;
  }
  function fillQuotes(collapsed) {
    [].forEach.call(content().querySelectorAll('blockquote[syno-mc-blockquote]'), function (ph) {
      var q = st.quotes[+ph.getAttribute('syno-mc-blockquote')], box = q == null ? null : htmlNodes(q);
      if (box && hasInput([box])) {
        if (collapsed) {
          box.className = 'mb-quote';
          box.hidden = true;
          var t = doc.createElement('div');
          t.className = 'mb-quote-toggle';
          t.textContent = '\u2022\u2022\u2022';
          ph.parentNode.insertBefore(t, ph);
          ph.parentNode.insertBefore(box, ph);
        } else while (box.firstChild) ph.parentNode.insertBefore(box.firstChild, ph);
      }
      ph.parentNode.removeChild(ph);
    });
  }
  function markDates(node) {
    if (node.nodeType === 1 && (/^(SCRIPT|STYLE|A|TEXTAREA)$/.test(node.nodeName) || node.className === 'mb-date')) return;
    if (node.nodeType === 1) { [].slice.call(node.childNodes).forEach(markDates); return; }
    if (node.nodeType !== 3) return;
    var text = node.nodeValue, found = findDates(text, st.arrival || new Date());
    for (var k = found.length - 1; k >= 0; k--) {
      var f = found[k], tail = node.splitText(f.i);
      tail.splitText(f.end - f.i);
      var span = doc.createElement('span');
      span.className = 'mb-date';
      span.setAttribute('data-date', JSON.stringify(dateVo(f, javaDate)));
      tail.parentNode.replaceChild(span, tail);
      span.appendChild(tail);
    }
  }
  function aiBox() {
    var box = doc.getElementById('mb-ai');
    if (!box) {
      box = doc.createElement('div');
      box.id = 'mb-ai';
      userNodes().forEach(function (n) { box.appendChild(n); });
      content().insertBefore(box, content().firstChild);
    }
    return box;
  }
  function linkBox() { return mcChild(LINKS); }

  // ---- the API, by the names in JavascriptHandler.API ----
  var W = root.AndroidEditorWrapper = {
    setBaseUrl: function (url) {
      var b = doc.querySelector('base') || doc.head.appendChild(doc.createElement('base'));
      b.setAttribute('href', url);
    },
    setContent: function (html, isForViewer) {
      content().innerHTML = html;
      prepareImages(isTrue(isForViewer));
      changed();
    },
    setBlockquotes: function (json) { st.quotes = JSON.parse(json) || []; },
    setArrivalDate: function (ms) { st.arrival = new Date(+ms); },
    setEnableMarkDate: function (enable) { st.markDate = isTrue(enable); },
    initViewer: function () {
      fillQuotes(true);
      if (st.markDate) markDates(content());
    },
    initEditor: function () { fillQuotes(false); content().setAttribute('contenteditable', 'true'); },
    initQuickCompose: function () { W.initEditor(); },
    initPrinter: function (headerHtml) {
      fillQuotes(false);
      doc.getElementById('header').innerHTML = headerHtml;
    },
    focusContent: function () { content().focus(); caretAt(userNodes()[0] || content(), false); },
    create: function () { // no holder on the quick page: QuickComposeHelper puts its html into a template that has one
      if (st.mode !== 'quick_compose' && !mcChild(SIGNATURE)) content().insertAdjacentHTML('beforeend', (hasInput(userNodes()) ? '' : '<div><br></div>') + EMPTY_SIG);
    },
    reply: function (title) {
      var c = content(), old = c.innerHTML;
      c.innerHTML = '<div><br></div>' + EMPTY_SIG + '<div>' + title + '</div><blockquote style="' + QUOTE_STYLE + '" ' +
        MC + '="syno-mc-blockquote">' + old + '</blockquote>';
    },
    forward: function (title) {
      var c = content(), old = c.innerHTML;
      c.innerHTML = '<div><br></div>' + EMPTY_SIG + '<div ' + MC + '="syno-mc-forward-content">' + title + old + '</div>';
    },
    replaceHtml: function (html) { content().innerHTML = html; prepareImages(false); changed(); },
    prependText: function (text) {
      content().insertAdjacentHTML('afterbegin', '<div>' + String(text).replace(/\n/g, '<br>') + '</div>');
      changed();
    },
    insertText: function (text) {
      var box = htmlNodes(esc(text).replace(/\n/g, '<br>')), f = doc.createDocumentFragment();
      while (box.firstChild) f.appendChild(box.firstChild);
      if (f.firstChild) insertAtCaret(f);
      changed();
    },
    insertInlineImage: function (id, src, width, height, align) {
      var img = doc.createElement('img');
      img.id = id;
      img.setAttribute('src', src);
      img.setAttribute('width', width);
      img.setAttribute('height', height);
      img.style.verticalAlign = align;
      insertAtCaret(img);
      changed();
    },
    listInlineImageUrl: function () { // read as IfInlineImage entries
      return imgs().filter(function (img) { return !isSticker(img) && !/^data:/i.test(originSrc(img)); })
        .map(function (img) {
          var cid = cidOf(img);
          return cid ? { src: absolute(originSrc(img)), is_internal: true, cid: cid } : { src: absolute(originSrc(img)), is_internal: false };
        });
    },
    setInlineImageToLocalUrl: function (cid, localUrl) {
      imgs().forEach(function (img) {
        if (cidOf(img) !== cid) return;
        img.removeAttribute('data-remote-src');
        img.setAttribute('src', localUrl.charAt(0) === '/' ? 'file://' + localUrl : localUrl);
      });
    },
    loadRemoteImages: function () {
      [].forEach.call(content().querySelectorAll('img[data-remote-src]'), function (img) {
        img.setAttribute('src', img.getAttribute('data-remote-src'));
        img.removeAttribute('data-remote-src');
      });
    },
    setLinkAttachments: function (json) {
      var box = linkBox();
      if (!box) {
        box = doc.createElement('div');
        box.setAttribute(MC, LINKS);
        content().insertBefore(box, mcChild() || null);
      }
      box.innerHTML = (JSON.parse(json) || []).map(function (a) {
        return '<div data-byte-size="' + esc(a['byte-size']) + '"><a href="' + esc(a.url).replace(/"/g, '&quot;') +
          '">' + esc(a.name) + '</a> (' + esc(a['size-description']) + ')</div>';
      }).join('');
    },
    adjustLinkAttachmentBeforeSend: function () { // true when link attachments go out with the mail
      var box = linkBox();
      if (box && !box.querySelector('a')) box.parentNode.removeChild(box);
      return W.hasLinkAttachment();
    },
    hasLinkAttachment: function () { var box = linkBox(); return !!(box && box.querySelector('a')); },
    setSignature: function (signature) {
      [].forEach.call(content().children, function (el) { if (el.getAttribute(MC) === SIGNATURE) el.innerHTML = signature; });
    },
    getContent: function (imageIdsJson) { // read by ComposeHelper as GetContentResponse
      var now = Date.now(), dataURLImages = [], stickers = [];
      imgs().forEach(function (img, k) {
        var src = originSrc(img), m = /^data:image\/([a-zA-Z0-9]*);base64,/.exec(src);
        if (m) {
          if (!img.id) img.id = String(now + k);
          dataURLImages.push({ id: img.id, name: (now + k) + '.' + (m[1] || 'jpg'), base64DataString: src.split(',')[1] });
        } else if (isSticker(img)) stickers.push({ tempId: img.id, path: src });
      });
      var original = cleanClone(), sent = cleanClone(), ids = JSON.parse(imageIdsJson || '{}') || {};
      [].forEach.call(sent.querySelectorAll('img[id]'), function (img) {
        if (!Object.prototype.hasOwnProperty.call(ids, img.id)) return;
        img.setAttribute('src', 'cid:' + ids[img.id]);
        img.setAttribute('syno-mc-cid', ids[img.id]);
      });
      return { originalHtml: original.innerHTML, html: sent.innerHTML, text: plainText(), dataURLImages: dataURLImages, stickers: stickers };
    },
    getOriginalHtml: function () { return cleanClone().innerHTML; },
    getContentText: function () { return plainText(); },
    getHtmlAndContentText: function () { return { originalHtml: W.getOriginalHtml(), contentText: plainText() }; },
    initAIModeAndGetInput: function () {
      var box = aiBox();
      if (st.aiInitial === null) st.aiInitial = box.innerHTML;
      return st.aiInitial;
    },
    hasValidAIInput: function () { return hasInput(userNodes()); },
    getQuoteData: function () {
      return [].filter.call(cleanClone().children, function (el) {
        var mc = el.getAttribute(MC);
        return mc && mc !== SIGNATURE && mc !== LINKS;
      }).map(function (el) { return el.outerHTML; }).join('');
    },
    replaceWithAIContent: function (html, highlight) {
      var box = aiBox();
      box.innerHTML = html;
      box.className = isTrue(highlight) ? 'mb-ai-highlight' : '';
      changed();
    },
    restoreAIInitialContent: function (highlight) {
      if (st.aiInitial !== null) W.replaceWithAIContent(st.aiInitial, highlight);
    },
    leaveAIMode: function (restoreSelection) {
      var box = doc.getElementById('mb-ai'), last = box && box.lastChild;
      st.aiInitial = null;
      if (!box) return;
      while (box.firstChild) box.parentNode.insertBefore(box.firstChild, box);
      box.parentNode.removeChild(box);
      if (isTrue(restoreSelection) && last) caretAt(last, true);
      changed();
    }
  };

  // ---- page set-up and events ----
  root.MailBrowser = {
    start: function (mode) {
      st.mode = mode;
      var style = doc.createElement('style');
      style.textContent = 'body{margin:8px;word-wrap:break-word;font-family:sans-serif}#content{outline:none;min-height:2em}' +
        'img{max-width:100%;height:auto}.mb-date{text-decoration:underline dotted;color:#0a6cce}' +
        '.mb-quote-toggle{display:inline-block;padding:0 8px;border-radius:8px;background:#e3e8ee;color:#555}' +
        '.mb-ai-highlight{background:#eef4ff}#header table{margin-bottom:12px;border-bottom:1px solid #ccc}';
      doc.head.appendChild(style);
      doc.addEventListener('click', onClick);
      doc.addEventListener('contextmenu', onContextMenu);
      doc.addEventListener('input', changed);
      doc.addEventListener('selectionchange', reportCursor);
      // WebViewController loads a page with ?token=<uuid> and matches this report against it; a page
      // loaded without one (WebViewHelper) gets its content through setContent alone.
      var ready = function () {
        if (/[?&]token=/.test(root.location.search)) notify('SYNOHandler', 'jsOnDocumentReady', root.location.href);
      };
      if (doc.readyState === 'loading') doc.addEventListener('DOMContentLoaded', ready); else ready();
    }
  };
  function closest(el, test) {
    for (; el && el.nodeType === 1; el = el.parentNode) if (test(el)) return el;
    return null;
  }
  function onClick(e) {
    var t = e.target, date = closest(t, function (el) { return el.className === 'mb-date'; });
    if (date) { notify('SYNOHandler', 'onClickDate', date.getAttribute('data-date')); return; }
    if (t.className === 'mb-quote-toggle' && t.nextSibling) { t.nextSibling.hidden = !t.nextSibling.hidden; return; }
    if (st.mode === 'viewer' && t.nodeName === 'IMG' && !closest(t, function (el) { return el.nodeName === 'A'; }))
      notify('SYNOHandler', 'onClickImage', JSON.stringify({ origin_src: absolute(originSrc(t)) }));
  }
  function onContextMenu(e) { // SynoWebView's menu: 4 is an e-mail address, 7 a link
    var a = closest(e.target, function (el) { return el.nodeName === 'A' && el.hasAttribute('href'); });
    if (!a || !root.SynoJsContextMenuHandler) return;
    var href = a.getAttribute('href');
    if (/^mailto:/i.test(href)) notify('SynoJsContextMenuHandler', 'onLinkContextMenuEvent', 4, decodeURIComponent(href.slice(7).split('?')[0]));
    else notify('SynoJsContextMenuHandler', 'onLinkContextMenuEvent', 7, a.href);
  }
  function reportCursor() {
    var sel = root.getSelection(), c = content();
    if (!c || c.getAttribute('contenteditable') !== 'true' || !sel.rangeCount || !c.contains(sel.getRangeAt(0).startContainer)) return;
    var range = sel.getRangeAt(0), r = range.getBoundingClientRect();
    if (!r.height) { // an empty line has no box: use its element's
      var el = range.startContainer.nodeType === 1 ? range.startContainer : range.startContainer.parentNode;
      r = el.getBoundingClientRect();
    }
    notify('SYNOHandler', 'onGetCursorCurrentPosition',
      JSON.stringify({ x: r.left + root.scrollX, y: r.top + root.scrollY, height: r.height || 16 }));
  }
})(this);
