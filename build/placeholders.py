#!/usr/bin/env python3
"""Writes a tiny solid-shape PNG for every R.drawable / R.mipmap the code uses (and @drawable/@mipmap in layouts).
The colour tells the state from the name (alarm red, offline grey, online green, parked blue ...); vehicle icons get a
white dot at their heading. Run from the project root: python3 build/placeholders.py"""
import glob, os, re, struct, zlib

S = 24
GREY, GREEN, BLUE = (150, 150, 150), (67, 160, 71), (30, 136, 229)
STATES = [('offonline', GREY), (r'(off|close)$', GREY), (r'(on|open)$', GREEN), ('alarm', (229, 57, 53)),
          ('offline', GREY), ('nogps', (251, 140, 0)), ('stopaccoff', (57, 73, 171)), ('stopaccon', BLUE),
          ('talking', (253, 216, 53)), ('in_group', (0, 137, 123)), ('online', GREEN), ('record', (229, 57, 53)),
          ('signal', GREEN), ('battery', GREEN), ('stop', BLUE), ('divider', (210, 210, 210)), ('bac', (236, 239, 241))]
PRESSED = r'_(active|hover|honver|press(ed)?|sel(ect(ed)?)?|checked|enter)$'


def colour(name):
    base = re.sub(r'_(normal|noraml)$', '', re.sub(PRESSED, '', name))
    for key, rgb in STATES:
        if re.search(key, base):
            break
    else:
        h = zlib.crc32(base.encode()) & 0xffffff
        rgb = (60 + (h & 0x7f), 60 + (h >> 8 & 0x7f), 60 + (h >> 16 & 0x7f))
    m = re.search(r'_(\d+)$', name)
    if m and re.search('signal|battery|record_animate', name):
        k = 0.4 + 0.6 * min(int(m.group(1)), 14) / 14
        rgb = tuple(int(c * k) for c in rgb)
    if re.search(PRESSED, name):
        rgb = tuple(c * 2 // 3 for c in rgb)
    return rgb


def pixels(name, w, h):
    rgb = colour(name)
    dev = re.match(r'device_\d+_[a-z]+_([1-8])$', name)
    dot = None
    if dev:
        k = int(dev.group(1)) - 1
        dx, dy = [(0, -1), (1, -1), (1, 0), (1, 1), (0, 1), (-1, 1), (-1, 0), (-1, -1)][k]
        dot = (w / 2 + dx * w / 3.4, h / 2 + dy * h / 3.4)
    rows = []
    for y in range(h):
        row = bytearray(b'\0')
        for x in range(w):
            cx, cy, a = x + .5 - w / 2, y + .5 - h / 2, 255
            if name.startswith('device_') and cx * cx + cy * cy > (w / 2) ** 2:
                a = 0
            elif name.endswith('_up') and abs(cx) > (y + .5) / 2:
                a = 0
            elif name.endswith('_down') and abs(cx) > (h - y - .5) / 2:
                a = 0
            c = rgb
            if dot and (x + .5 - dot[0]) ** 2 + (y + .5 - dot[1]) ** 2 <= 6:
                c = (255, 255, 255)
            row += bytes(c) + bytes([a])
        rows.append(bytes(row))
    return b''.join(rows)


def png(path, name, w=S, h=S):
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    data = b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0)) + \
        chunk(b'IDAT', zlib.compress(pixels(name, w, h), 9)) + chunk(b'IEND', b'')
    with open(path, 'wb') as f:
        f.write(data)


names = {'drawable': set(), 'mipmap': set()}
out = ['src/main/java/' + e for e in re.findall(r'<exclude>(net/[^<]+\.java)</exclude>', open('pom.xml').read())]
for f in glob.glob('src/main/java/**/*.java', recursive=True):
    if f in out:
        continue  # a class out of the build (the pom's compiler excludes)
    for kind, n in re.findall(r'(?<![\w.])R\.(drawable|mipmap)\.(\w+)', open(f, encoding='utf-8').read()):
        names[kind].add(n)
for f in glob.glob('src/main/res/layout*/*.xml'):
    for kind, n in re.findall(r'@(drawable|mipmap)/(\w+)', open(f, encoding='utf-8').read()):
        names[kind].add(n)
for kind, ns in names.items():
    os.makedirs('src/main/res/' + kind, exist_ok=True)
    for n in sorted(ns):
        if any(not p.endswith('.png') for p in glob.glob('src/main/res/%s*/%s.*' % (kind, n))):
            continue  # a real (XML) drawable exists
        png('src/main/res/%s/%s.png' % (kind, n), n, *((S, 1) if 'divider' in n else (S, S)))
    print(kind, len(ns))
