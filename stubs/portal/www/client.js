/* Stand-in for the portal's web client (Mongoose/ExtJS), which can't be had here. Plain DOM, no
 * libraries. It shows and hides forms, keeps what was typed, posts what the jobs submit to
 * /api/submit, and reads grid rows and label texts from the server (set by the test).
 *
 * Data attributes (on an inner control or on its data-mgcompname wrapper):
 *   data-form="F"        menu link: open form F (<template id="form-F">) in #formContainer, with a tab
 *   data-submenu         menu link: click or hover shows the .submenu right after it
 *   data-opens="F"       button: open form F as a pushed form (tab)
 *   data-opens-inside="F"  button: open form F inside the enclosing form (no tab of its own;
 *                        closing it removes it; a wizard the portal shows within its form)
 *   data-present="W"     button: show <template id="form-W"> as a modal directly under body
 *   data-submit          button: record the enclosing form/wizard's fields with the press
 *   data-refresh         button: re-read the enclosing form's grids and labels once the press is
 *                        recorded (busy meanwhile)
 *   data-close           button: close the enclosing wizard (or the form and its tab);
 *                        data-close="refresh" then re-reads the form below once the press is recorded
 *   data-message="text"  button, checkbox or input (on change): show the message box with text;
 *                        "a|b" shows a, then b after OK
 *   data-message-button="Yes"  with data-message: the box's button reads Yes instead of OK
 *   data-wizard="next|prev"  button: go to the next/previous [data-page] of the wizard; only the
 *                        current page is in the DOM; Next on a last page marked data-repeat
 *                        appends a fresh copy of it (one page per tenant, as many as the job types);
 *                        data-repeat="G" on a page: one copy per row of grid G (in the form below),
 *                        then on to the page after it
 *   data-columns="Col:Title,..."  grid wrapper: rows come from GET /api/grid?form=F&grid=G (the
 *                        grid is redrawn only when they changed)
 *   data-link-opens="Col:F,..."   grid wrapper: a link click in column Col opens form F
 *   data-message, data-close  on a grid wrapper: a cell click shows the box / a link click closes
 *                        the enclosing wizard (a picker)
 *   data-poll            grid or label wrapper: re-read every second while its form is open (a
 *                        status panel that refreshes itself)
 *   data-label           label wrapper: text comes from GET /api/label?form=F&name=N (an input's value)
 *   data-source="path"   form: its grids and labels come from path/grid and path/label instead
 *   "img:SRC text"       grid cell or label text: an image (src SRC) followed by the text
 *   data-sets-flow="X"   button: choose flow X for its form or wizard; parts marked data-flow="X Y"
 *                        (pages, fields, buttons) take part only in the flows they list
 *   data-menu            button: show or hide the menu right after it (a tab bar's "More...")
 *   data-tab="T"         menu item: select the notebook tab whose inner value is T
 * The toolbar's refresh is recorded as "F: pressed refreshButton", then re-reads the form and the
 * open dialogs.
 * Every button press is recorded as "F: pressed Name[; field=value...]"; a grid cell click as
 * "F: clicked Grid.Col=text"; toolbar save as "F: field=value; ..."; checkboxes as checked/unchecked.
 */
(function () {
  'use strict';
  var NAME = 'data-mgcompname', VALUE = 'data-mgcompnamevalue';
  var FIELDS = 'input[' + VALUE + '], select[' + VALUE + '], textarea[' + VALUE + '], [role=checkbox][' + VALUE + ']';
  var container, tabTarget, msgBox, busyEl, busyCount = 0, tabSeq = 0, shown = [], queue = Promise.resolve();

  function $(sel, root) { return (root || document).querySelector(sel); }
  function $$(sel, root) { return Array.prototype.slice.call((root || document).querySelectorAll(sel)); }
  function byName(name, root) { return $('[' + NAME + '="' + CSS.escape(name) + '"]', root); }
  function show(el, on) { el.style.display = on ? '' : 'none'; }
  function delay(ms) { return new Promise(function (r) { setTimeout(r, ms); }); }
  function make(tag, attrs, text) {
    var e = document.createElement(tag);
    Object.keys(attrs || {}).forEach(function (k) { e.setAttribute(k, attrs[k]); });
    if (text != null) e.textContent = text;
    return e;
  }
  // The element's own attribute, else its wrapper's (the data-mgcompname element of the same name).
  function wrapperOf(el) {
    var w = el.closest('[' + NAME + ']');
    return w && (w === el || w.getAttribute(NAME) === el.getAttribute(VALUE)) ? w : null;
  }
  function attr(el, a) {
    if (el.hasAttribute(a)) return el.getAttribute(a);
    var w = wrapperOf(el);
    return w && w.hasAttribute(a) ? w.getAttribute(a) : null;
  }
  function rootOf(el) { return el.closest('.mg-form'); }
  function nameOf(root) { return root ? root.getAttribute(NAME) : 'client'; }
  // Elements of a form or wizard, including its wizard pages that are not in the DOM right now.
  function within(root, sel) {
    if (!root._pages) return $$(sel, root);
    var els = $$(sel, root).filter(function (e) { return !e.closest('[data-page]'); });
    root._pages.forEach(function (p) { els = els.concat($$(sel, p)); });
    return els;
  }

  // ----- busy indicator, submissions, message box -----
  function busy(delta) {
    busyCount += delta;
    busyEl.className = busyCount > 0 ? 'mg-busy mg-busy-wait' : 'mg-busy';
    show(busyEl, busyCount > 0);
  }
  function whileBusy(work, minMs) {
    busy(1);
    return Promise.all([work, delay(minMs || 0)])
      .catch(function (e) { console.warn('stand-in:', e); })
      .then(function () { busy(-1); });
  }
  function submit(form, pairs) {
    var body = 'form=' + encodeURIComponent(form) + pairs.map(function (p) {
      return '&' + encodeURIComponent(p[0]) + (p[1] == null ? '' : '=' + encodeURIComponent(p[1]));
    }).join('');
    queue = queue.then(function () { return fetch('api/submit', { method: 'POST', body: body }); })
      .catch(function (e) { console.warn('stand-in:', e); });
    return whileBusy(queue);
  }
  function fields(root) {
    return within(root, FIELDS).map(function (e) {
      var v = e.getAttribute('role') === 'checkbox'
        ? (e.getAttribute('aria-checked') === 'true' ? 'checked' : 'unchecked') : e.value;
      return [e.getAttribute(VALUE), v];
    });
  }
  function message(text, button) {
    var parts = text.split('|');
    $('.mg-messagebox-text', msgBox).textContent = parts[0];
    $('[' + VALUE + '="0"]', msgBox).textContent = button || 'OK';
    msgBox._next = parts.slice(1).join('|');
    show(msgBox, true);
  }

  // ----- data from the server: grids and labels -----
  function columns(grid, attrName) {
    return (grid.getAttribute(attrName) || '').split(',').filter(function (c) { return c.trim(); }).map(function (c) {
      var i = c.indexOf(':');
      return i < 0 ? [c.trim(), c.trim()] : [c.slice(0, i).trim(), c.slice(i + 1).trim()];
    });
  }
  function renderGrid(grid, rows) {
    var name = grid.getAttribute(NAME), cols = columns(grid, 'data-columns');
    rows.forEach(function (r) {
      Object.keys(r).forEach(function (k) { if (!cols.some(function (c) { return c[0] === k; })) cols.push([k, k]); });
    });
    var head = make('table', { 'class': 'mg-grid-header' }), hr = head.insertRow();
    cols.forEach(function (c) { hr.appendChild(make('th', { role: 'presentation' }, c[1])); });
    var body = make('div', { id: name + '-normal-body', 'class': 'mg-grid-body' });
    rows.forEach(function (r, i) {
      var table = make('table', { 'data-recordindex': String(i), 'class': 'mg-grid-row' }), tr = table.insertRow();
      cols.forEach(function (c) {
        var td = make('td', { 'data-mgcompname': c[0] }), cell = make('div', { 'data-mgcompnamevalue': c[0] });
        var v = r[c[0]] == null ? '' : String(r[c[0]]);
        if (v.indexOf('link:') === 0) cell.appendChild(make('a', { href: '#', 'class': 'mg-grid-hlink' }, v.slice(5)));
        else fill(cell, v);
        td.appendChild(cell);
        tr.appendChild(td);
      });
      body.appendChild(table);
    });
    grid.textContent = '';
    grid.appendChild(head);
    grid.appendChild(body);
  }
  function fill(el, v) {
    var m = /^img:(\S+) ?([\s\S]*)$/.exec(v);
    el.textContent = m ? m[2] : v;
    if (m) el.insertBefore(make('img', { src: m[1], alt: '' }), el.firstChild);
  }
  function loadData(root, only) {
    var q = 'form=' + encodeURIComponent(nameOf(root)), api = (root && root.getAttribute('data-source')) || 'api';
    var jobs = within(root, '[data-columns]' + (only || '')).map(function (g) {
      return fetch(api + '/grid?' + q + '&grid=' + encodeURIComponent(g.getAttribute(NAME)))
        .then(function (r) { return r.text(); }).then(function (t) {
          if (g._data !== t) renderGrid(g, JSON.parse(t));
          g._data = t;
        });
    }).concat(within(root, '[data-label]' + (only || '')).map(function (l) {
      return fetch(api + '/label?' + q + '&name=' + encodeURIComponent(l.getAttribute(NAME))).then(function (r) {
        if (r.status === 200) return r.text().then(function (t) {
          var e = $('[' + VALUE + ']', l) || l;
          if (e.matches('input, textarea')) e.value = t; else fill(e, t);
        });
      });
    }));
    return Promise.all(jobs);
  }

  // ----- forms, tabs, wizards, notebooks -----
  function instantiate(name) {
    var tpl = document.getElementById('form-' + name);
    if (!tpl) { console.error('stand-in: no <template id="form-' + name + '">'); return null; }
    var root = tpl.content.firstElementChild.cloneNode(true);
    root.classList.add('mg-form');
    root._title = tpl.getAttribute('data-title') || name;
    $$('[id$="-tabbar-body"]', root).forEach(function (bar) {
      var tabs = $$('a', bar);
      selectTab(tabs.filter(function (t) { return t.getAttribute('aria-selected') === 'true'; })[0] || tabs[0]);
    });
    var pages = $$('[data-page]', root).filter(function (p) { return !p.parentElement.closest('[data-page]'); });
    if (pages.length) {
      root._pages = pages;
      root._page = 0;
      pages.forEach(function (p) { p._pristine = p.cloneNode(true); });
      pages.slice(1).forEach(function (p) { p.remove(); });
    }
    applyFlow(root);
    return root;
  }
  function formRoot(name) {
    return $$(':scope > .mg-form', container).filter(function (f) { return f.getAttribute(NAME) === name; })[0];
  }
  function openForm(name) {
    var root = formRoot(name);
    if (root) return selectForm(root);
    root = instantiate(name);
    if (!root) return;
    var tab = make('a', { id: 'ftab-' + (++tabSeq), 'class': 'mg-form-tab-panel-bar-tab', href: '#', 'aria-selected': 'false' });
    tab.appendChild(make('span', { 'data-mgcompnamevalue': name }, root._title));
    tab.appendChild(make('span', { 'data-ref': 'closeEl', 'class': 'mg-tab-close' }, 'x'));
    root._tab = tab;
    tabTarget.appendChild(tab);
    container.appendChild(root);
    selectForm(root);
    whileBusy(loadData(root));
  }
  function selectForm(root) {
    shown = shown.filter(function (f) { return f !== root; }).concat([root]);
    $$(':scope > .mg-form', container).forEach(function (f) {
      show(f, f === root);
      f._tab.setAttribute('aria-selected', String(f === root));
    });
  }
  function closeForm(root) {
    root.remove();
    root._tab.remove();
    shown = shown.filter(function (f) { return f !== root; });
    if (shown.length) selectForm(shown[shown.length - 1]);
  }
  function visibleForm() { return shown.length ? shown[shown.length - 1] : null; }
  function present(name) {
    $$(':scope > .mg-modal', document.body).forEach(function (m) { if (m.getAttribute(NAME) === name) m.remove(); });
    var root = instantiate(name);
    if (!root) return;
    root.classList.add('mg-modal');
    document.body.insertBefore(root, msgBox);
    whileBusy(loadData(root));
  }
  function openInside(outer, name) {
    $$('.mg-inside', outer).forEach(function (f) { if (f.getAttribute(NAME) === name) f.remove(); });
    var root = instantiate(name);
    if (!root) return;
    root.classList.add('mg-inside');
    outer.appendChild(root);
    whileBusy(loadData(root));
  }
  function close(root) {
    if (root.classList.contains('mg-modal') || root.classList.contains('mg-inside')) root.remove(); else closeForm(root);
  }
  function inFlow(root, e) { var f = e.getAttribute('data-flow'); return f == null || f.split(' ').indexOf(root._flow) >= 0; }
  function applyFlow(root) { within(root, '[data-flow]:not([data-page])').forEach(function (e) { show(e, inFlow(root, e)); }); }
  function step(root, dir) {
    if (!root._pages) return;
    while (root._pages[root._page + dir] && !inFlow(root, root._pages[root._page + dir])) dir += dir > 0 ? 1 : -1;
    var i = root._page + dir, pages = root._pages, cur = pages[root._page], grid = cur.getAttribute('data-repeat');
    if (i < 0) return;
    var copies = pages.filter(function (p) { return p._pristine === cur._pristine; });
    var added = dir > 0 && grid && copies[copies.length - 1] === cur
      && copies.length < $$('[' + NAME + '="' + CSS.escape(grid) + '"] table[data-recordindex]').length;
    if (added) pages.splice(i, 0, null);
    else if ((added = i >= pages.length) && pages[pages.length - 1].getAttribute('data-repeat') !== '') return;
    if (added) {
      pages[i] = cur._pristine.cloneNode(true);
      pages[i]._pristine = cur._pristine;
    }
    cur.parentNode.replaceChild(pages[i], cur);
    root._page = i;
    if (added) whileBusy(loadData(root));
  }
  function selectTab(tab) {
    if (!tab) return;
    var bar = tab.closest('[id$="-tabbar-body"]'), nb = bar.parentElement.closest('[' + NAME + ']');
    $$('a', bar).forEach(function (t) {
      var inner = $('[data-ref="btnInnerEl"]', t), page = inner && byName(inner.getAttribute(VALUE), nb);
      t.setAttribute('aria-selected', String(t === tab));
      t.classList.toggle('x-tab-active', t === tab);
      if (page) show(page, t === tab);
    });
  }
  function hideSubmenus() { $$('#mainToolbarMenu .submenu').forEach(function (s) { show(s, false); }); }
  function openSubmenu(a) {
    hideSubmenus();
    if (a.nextElementSibling) show(a.nextElementSibling, true);
  }

  // ----- actions -----
  function clearForm(root) {
    within(root, FIELDS).forEach(function (e) {
      if (e.getAttribute('role') === 'checkbox') { e.setAttribute('aria-checked', 'false'); e.textContent = '\u2610'; }
      else if (e.tagName === 'SELECT') e.selectedIndex = 0;
      else e.value = '';
    });
    within(root, '.x-form-dirty').forEach(function (e) { e.classList.remove('x-form-dirty'); });
  }
  function toolbar(name) {
    var f = visibleForm();
    if (name === 'newButton' && f) clearForm(f);
    else if (name === 'saveButton' && f) {
      submit(nameOf(f), fields(f));
      within(f, '.x-form-dirty').forEach(function (e) { e.classList.remove('x-form-dirty'); });
      message('Saved.');
    } else if (name === 'refreshButton') {
      submit(nameOf(f), [['pressed refreshButton', null]]);
      whileBusy(queue.then(function () {
        return Promise.all($$(':scope > .mg-modal', document.body).concat(f ? [f] : []).map(function (r) { return loadData(r); }));
      }), 200);
    }
    else submit(nameOf(f), [['pressed ' + name, null]]);
  }
  function press(btn) {
    var root = rootOf(btn), pairs = [['pressed ' + btn.getAttribute(VALUE), null]];
    if (root && attr(btn, 'data-submit') != null) pairs = pairs.concat(fields(root));
    submit(nameOf(root), pairs);
    var wiz = attr(btn, 'data-wizard'), msg = attr(btn, 'data-message');
    var opens = attr(btn, 'data-opens'), presents = attr(btn, 'data-present');
    if (root && attr(btn, 'data-sets-flow')) { root._flow = attr(btn, 'data-sets-flow'); applyFlow(root); }
    if (root && wiz) step(root, wiz === 'prev' ? -1 : 1);
    if (root && attr(btn, 'data-refresh') != null) whileBusy(queue.then(function () { return loadData(root); }), 200);
    if (root && attr(btn, 'data-close') != null) close(root);
    if (root && attr(btn, 'data-close') === 'refresh' && visibleForm()) {
      var below = visibleForm();
      whileBusy(queue.then(function () { return loadData(below); }), 200);
    }
    if (msg != null) message(msg, attr(btn, 'data-message-button'));
    if (opens) openForm(opens);
    if (root && attr(btn, 'data-opens-inside')) openInside(root, attr(btn, 'data-opens-inside'));
    if (presents) present(presents);
  }
  function toggle(box) {
    var on = box.getAttribute('aria-checked') !== 'true';
    box.setAttribute('aria-checked', String(on));
    box.textContent = on ? '\u2611' : '\u2610';
    var w = wrapperOf(box), msg = attr(box, 'data-message');
    if (w) w.classList.add('x-form-dirty');
    if (msg != null) message(msg, attr(box, 'data-message-button'));
  }
  function cellClick(td, link) {
    var grid = td.closest('[data-columns]'), col = td.getAttribute(NAME), table = td.closest('table');
    if (link) {
      if (link._pending) return; // the library sends two clicks: act once
      link._pending = true;
    }
    var closing = link && grid.hasAttribute('data-close');
    if (closing) busy(1); // busy until the picker is gone
    submit(nameOf(rootOf(td)), [['clicked ' + grid.getAttribute(NAME) + '.' + col, (link || td).textContent]]);
    setTimeout(function () { // defer DOM changes, so the second click still finds the link
      if (link) link._pending = false;
      $$('table', table.parentNode).forEach(function (t) { t.classList.toggle('x-grid-item-selected', t === table); });
      var target = link && columns(grid, 'data-link-opens').filter(function (c) { return c[0] === col; })[0];
      if (target) openForm(target[1]);
      if (grid.hasAttribute('data-message')) message(grid.getAttribute('data-message'));
      if (closing) { close(rootOf(td)); busy(-1); }
    }, 300);
  }

  // ----- event wiring -----
  document.addEventListener('click', function (e) {
    var t = e.target, a;
    if (!(t instanceof Element)) return;
    if (t.closest('a[href="#"]')) e.preventDefault();
    if (t.closest('.mg-messagebox [' + VALUE + ']')) return msgBox._next ? message(msgBox._next) : show(msgBox, false);
    if ((a = t.closest('.mg-form-tab-panel-bar-tab'))) {
      var f = formRoot($('[' + VALUE + ']', a).getAttribute(VALUE));
      if (f) { if (t.closest('[data-ref="closeEl"]')) closeForm(f); else selectForm(f); }
      return;
    }
    if ((a = t.closest('#mainToolbarMenu a'))) {
      if (a.hasAttribute('data-submenu')) openSubmenu(a);
      else if (a.hasAttribute('data-form')) { hideSubmenus(); openForm(a.getAttribute('data-form')); }
      return;
    }
    hideSubmenus();
    if ((a = t.closest('[data-menu]'))) return show(a.nextElementSibling, a.nextElementSibling.style.display === 'none');
    if ((a = t.closest('[data-tab]'))) {
      show(a.parentElement, false);
      var tab = $('[id$="-tabbar-body"] [' + VALUE + '="' + CSS.escape(a.getAttribute('data-tab')) + '"]', a.closest('[' + NAME + ']'));
      return selectTab(tab && tab.closest('a'));
    }
    if ((a = t.closest('#mainToolbar [' + NAME + ']'))) return toolbar(a.getAttribute(NAME));
    if ((a = t.closest('[id$="-tabbar-body"] a'))) return selectTab(a);
    if ((a = t.closest('[data-columns] td[' + NAME + ']'))) return cellClick(a, t.closest('.mg-grid-hlink'));
    if ((a = t.closest('[role=checkbox][' + VALUE + ']'))) return toggle(a);
    if ((a = t.closest('button[' + VALUE + '], a[' + VALUE + ']'))) return press(a);
  });
  document.addEventListener('mouseover', function (e) {
    var a = e.target instanceof Element && e.target.closest('#mainToolbarMenu a[data-submenu]');
    if (a) openSubmenu(a);
  });
  document.addEventListener('change', function (e) {
    var t = e.target;
    if (!(t instanceof Element) || !t.matches('input, select, textarea')) return;
    var w = t.closest('[' + NAME + ']'), msg = attr(t, 'data-message');
    if (w) w.classList.add('x-form-dirty'); // ExtJS marks a changed field's wrapper so
    if (msg != null) message(msg);
  });
  document.addEventListener('focusin', function (e) {
    var w = e.target instanceof Element && e.target.hasAttribute(VALUE) && wrapperOf(e.target);
    if (w) w.classList.add('x-field-focus');
  });
  document.addEventListener('focusout', function (e) {
    var w = e.target instanceof Element && e.target.hasAttribute(VALUE) && wrapperOf(e.target);
    if (w) w.classList.remove('x-field-focus');
  });

  container = document.getElementById('formContainer');
  tabTarget = $('.mg-form-tab-panel-bar [data-ref="targetEl"]', container);
  msgBox = $('body > [' + NAME + '="MG.MessageBox"]');
  busyEl = $('body > div.mg-busy');
  setInterval(function () {
    $$('.mg-form').forEach(function (f) { if (within(f, '[data-poll]').length) loadData(f, '[data-poll]'); });
  }, 1000);
})();
