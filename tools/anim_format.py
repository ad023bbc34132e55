"""Writers for the animation chunks (/bin/split/<id>.a) and sprite sheets (/bin/split/<id>.m).

Read by com.app.render.Animation.readAnimation and TileData.read (java.io.DataInputStream, so
everything is big-endian; s = signed 16-bit, i = signed 32-bit).

.m sprite sheet (also the block layout inside map.bin):
    s count; count x (i length; length bytes of one PNG file)
    Image k of the sheet is Image.createImage(bytes, 0, length).

.a chunk:
    s sheetCount; s sheetIds[sheetCount]        sheets /bin/split/<id>.m this chunk draws from
    s actionCount; actionCount x action
    action: s dx; s dy (per-tick motion); s frameCount; frameCount x frame
    frame:  s n; then n shorts:
            ticks, event, arg, left, top, right, bottom, then per part: sheet, image, x, y
        ticks  length of the frame in ticks (>= 1)
        event  key-frame event code (Animation.getEventCode), -1 = not a key frame
        arg    event argument (Animation.getEventArg)
        box    left, top, right, bottom relative to the anchor (hit box)
        part   draw image `image` of sheet id `sheet` with its top-left at anchor + (x, y)

Usage (Python 3, standard library only; run from tools/ or put tools/ on sys.path):
    import anim_format as af
    img = af.solid_png(48, 48, 0xFF3080FF)                 # or af.png(w, h, argb_pixels)
    af.write_sheet('../src/main/assets/bin/split/9.m', [img])
    f = af.centred(9, 0, 48, 48, ticks=3)                  # image 0 of sheet 9 centred on the anchor
    af.write_chunk('../src/main/assets/bin/split/9.a', [af.action([f, f]), af.action([f], dx=0, dy=2)])
The chunk's sheet ids are collected from its parts.
"""
import struct
import zlib


def png(w, h, pixels):
    """PNG bytes (8-bit RGBA) for w*h ARGB ints given row by row."""
    raw = bytearray()
    for y in range(h):
        raw.append(0)
        for p in pixels[y * w:(y + 1) * w]:
            raw += bytes(((p >> 16) & 255, (p >> 8) & 255, p & 255, (p >> 24) & 255))

    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(bytes(raw), 9)) + chunk(b'IEND', b''))


def solid_png(w, h, argb):
    """PNG bytes of a w x h rectangle of one ARGB colour."""
    return png(w, h, [argb] * (w * h))


def sheet_bytes(images):
    """The .m layout for a list of PNG byte strings (also usable as a map.bin block)."""
    out = struct.pack('>h', len(images))
    for data in images:
        out += struct.pack('>i', len(data)) + data
    return out


def write_sheet(path, images):
    with open(path, 'wb') as f:
        f.write(sheet_bytes(images))


def frame(ticks, box, parts=(), event=-1, arg=0):
    """One frame: box = (left, top, right, bottom); parts = [(sheet, image, x, y), ...]."""
    return [ticks, event, arg] + list(box) + [v for p in parts for v in p]


def centred(sheet, image, w, h, ticks=3, event=-1, arg=0):
    """A frame drawing one w x h image centred on the anchor, its box the image's bounds."""
    x, y = -(w // 2), -(h // 2)
    return frame(ticks, (x, y, x + w, y + h), [(sheet, image, x, y)], event, arg)


def action(frames, dx=0, dy=0):
    return (dx, dy, frames)


def chunk_bytes(actions):
    """The .a layout for a list of actions (from action())."""
    ids = sorted({f[k] for _, _, fs in actions for f in fs for k in range(7, len(f), 4)})
    out = struct.pack('>h', len(ids)) + b''.join(struct.pack('>h', i) for i in ids)
    out += struct.pack('>h', len(actions))
    for dx, dy, fs in actions:
        out += struct.pack('>hhh', dx, dy, len(fs))
        for f in fs:
            out += struct.pack('>h%dh' % len(f), len(f), *f)
    return out


def write_chunk(path, actions):
    with open(path, 'wb') as f:
        f.write(chunk_bytes(actions))
