/* The map page in its plainest form, shared by every map type: no tiles, a blank sheet on which vehicles are
 * drawn as coloured circles with a heading tick and a label, and tracks as lines; the view fits what is drawn.
 * It offers the functions the app calls (MapWebView, TrackPlayActivity) and calls the app back through
 * window.android (MyJavascriptInterface): setLoadMapSuc when loaded, OnClickDevInfo on a marker, OnClickMenu
 * with the coordinates of a tap on the sheet. */
var M = {v: {}, t: {}, order: [], sel: null, loaded: false, street: null};
var COLORS = ['#1e88e5', '#43a047', '#fb8c00', '#8e24aa', '#e53935', '#2e7d32', '#c62828'];
var NS = 'http://www.w3.org/2000/svg';

function veh(id) {
	if (!M.v[id]) { M.v[id] = {id: id, name: id, icon: 0}; M.order.push(id); }
	return M.v[id];
}
function isLoadMapSuc() { return M.loaded; }
function insertVehicle(id) { veh(id); draw(); }
function setVehiName(id, name) { veh(id).name = name; draw(); }
function setVehiIcon(id, icon) { veh(id).icon = icon; draw(); }
function setVehiMenu(id, icon, name, menu) { var v = veh(id); v.icon = icon; v.name = name; draw(); }
/* id, longitude, latitude, heading in 45-degree steps, state number, label text, GPS time[, extra line] */
function updateVehicle(id, lng, lat, dir, state, text, time, extra) {
	var v = veh(id);
	v.lng = +lng; v.lat = +lat; v.dir = +dir; v.state = +state; v.text = text || ''; v.time = time || ''; v.extra = extra || '';
	draw();
}
function selectVehicleEx(id) { if (M.v[id]) { M.sel = id; draw(); } }
function deleteVehicle(id) {
	if (!M.v[id]) return;
	delete M.v[id];
	M.order.splice(M.order.indexOf(id), 1);
	if (M.sel == id) M.sel = null;
	draw();
}
/* Coordinates in millionths of a degree. */
function StreetView(lng, lat) { M.street = [lng / 1e6, lat / 1e6]; draw(); }
function trackInsertTrack(id) { M.t[id] = {pts: [], shown: 0}; }
function trackPushPoint(id, lng, lat) { if (M.t[id]) M.t[id].pts.push([+lng, +lat]); }
function trackDrawPoint(id) { if (M.t[id]) { M.t[id].shown = M.t[id].pts.length; draw(); } }
function trackDeleteTrack(id) { delete M.t[id]; draw(); }

function el(name, attrs, parent, text) {
	var e = document.createElementNS(NS, name);
	for (var k in attrs) e.setAttribute(k, attrs[k]);
	if (text != null) e.textContent = text;
	if (parent) parent.appendChild(e);
	return e;
}
function lines(s) { return String(s).split(/<\/?br\s*\/?>|\n/).filter(function (x) { return x.length; }); }

function draw() {
	if (!M.svg) return;
	var svg = M.svg, w = window.innerWidth, h = window.innerHeight, pts = [], id, i;
	while (svg.firstChild) svg.removeChild(svg.firstChild);
	svg.setAttribute('width', w); svg.setAttribute('height', h);
	for (i = 0; i < M.order.length; i++) { var v = M.v[M.order[i]]; if (v.lng != null && !isNaN(v.lng)) pts.push([v.lng, v.lat]); }
	for (id in M.t) pts = pts.concat(M.t[id].pts.slice(0, M.t[id].shown));
	if (M.street) pts.push(M.street);
	var x0 = 180, x1 = -180, y0 = 90, y1 = -90;
	pts.forEach(function (p) { x0 = Math.min(x0, p[0]); x1 = Math.max(x1, p[0]); y0 = Math.min(y0, p[1]); y1 = Math.max(y1, p[1]); });
	var k = Math.cos((y0 + y1) / 2 * Math.PI / 180) || 1;
	var s = Math.min((w - 200) / Math.max((x1 - x0) * k, 0.004), (h - 120) / Math.max(y1 - y0, 0.004));
	var cx = (x0 + x1) / 2, cy = (y0 + y1) / 2, ox = w / 2 - 40;
	M.proj = function (lng, lat) { return [ox + (lng - cx) * k * s, h / 2 - (lat - cy) * s]; };
	M.unproj = function (x, y) { return [cx + (x - ox) / (k * s), cy - (y - h / 2) / s]; };
	el('rect', {x: 0, y: 0, width: w, height: h, fill: '#f4f1ea'}, svg);
	for (id in M.t) {
		var tp = M.t[id].pts.slice(0, M.t[id].shown).map(function (p) { return M.proj(p[0], p[1]).join(','); });
		if (tp.length) el('polyline', {points: tp.join(' '), fill: 'none', stroke: '#6d4c41', 'stroke-width': 3}, svg);
	}
	if (M.street) {
		var sp = M.proj(M.street[0], M.street[1]);
		el('circle', {cx: sp[0], cy: sp[1], r: 10, fill: 'none', stroke: '#000', 'stroke-width': 2}, svg);
		el('text', {x: sp[0] + 14, y: sp[1] + 4, 'font-size': 12}, svg, M.street[1].toFixed(6) + ',' + M.street[0].toFixed(6));
	}
	for (i = 0; i < M.order.length; i++) {
		var m = M.v[M.order[i]];
		if (m.lng == null || isNaN(m.lng)) continue;
		var p = M.proj(m.lng, m.lat), g = el('g', {'class': 'veh', 'data-id': m.id}, svg), a = (m.dir || 0) * Math.PI / 4;
		if (M.sel == m.id) el('circle', {cx: p[0], cy: p[1], r: 15, fill: 'none', stroke: '#d50000', 'stroke-width': 3}, g);
		el('line', {x1: p[0], y1: p[1], x2: p[0] + 16 * Math.sin(a), y2: p[1] - 16 * Math.cos(a), stroke: '#222', 'stroke-width': 3}, g);
		el('circle', {cx: p[0], cy: p[1], r: 9, fill: COLORS[Math.abs(m.state || m.icon || 0) % COLORS.length], stroke: '#fff', 'stroke-width': 2}, g);
		el('text', {x: p[0] + 13, y: p[1] - 6, 'font-size': 13, 'font-weight': 'bold'}, g, m.name);
		el('text', {x: p[0] + 13, y: p[1] + 9, 'font-size': 11, fill: '#444'}, g, lines(m.text).join(' '));
		g.addEventListener('click', (function (vid) { return function (e) {
			e.stopPropagation();
			if (window.android && android.OnClickDevInfo) android.OnClickDevInfo(vid);
		}; })(m.id));
	}
	var sv = M.v[M.sel];
	if (sv) {
		var info = [sv.name, sv.time].concat(lines(sv.text), lines(sv.extra));
		el('rect', {x: 8, y: 8, width: Math.min(w - 16, 260), height: 8 + 16 * info.length, fill: '#fff', stroke: '#999'}, svg);
		info.forEach(function (t, j) { el('text', {x: 16, y: 26 + 16 * j, 'font-size': 12}, svg, t); });
	}
}

window.addEventListener('load', function () {
	document.body.style.margin = '0';
	document.body.style.overflow = 'hidden';
	M.svg = el('svg', {style: 'display:block'}, document.body);
	M.svg.addEventListener('click', function (e) {
		if (!M.unproj || !window.android || !android.OnClickMenu) return;
		var c = M.unproj(e.clientX, e.clientY);
		android.OnClickMenu(c[0].toFixed(6), c[1].toFixed(6), '');
	});
	window.addEventListener('resize', draw);
	M.loaded = true;
	draw();
	if (window.android && android.setLoadMapSuc) android.setLoadMapSuc();
});
