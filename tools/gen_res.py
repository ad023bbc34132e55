#!/usr/bin/env python3
"""Writes the placeholder res files: the 20 raw sounds named in R.raw (short 16-bit PCM tones)
and drawable/icon.png (one solid circle). The raw video welcome.mp4 was made once with:
ffmpeg -f lavfi -i color=c=black:s=64x64:r=10:d=1 -c:v libx264 -profile:v baseline -pix_fmt yuv420p
-movflags +faststart src/main/res/raw/welcome.mp4"""
import math, os, struct, wave, zlib

RES = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'res')
EFFECTS = ['back', 'baozha', 'clear', 'click', 'daodan', 'die', 'fire', 'fireup', 'loading',
           'lsns', 'money', 'warning']
MUSIC = ['menu'] + ['scence%d' % i for i in range(7)]

def tone(name, freq, seconds, rate=8000):
    n = int(rate * seconds)
    with wave.open(os.path.join(RES, 'raw', name + '.wav'), 'wb') as w:
        w.setnchannels(1); w.setsampwidth(2); w.setframerate(rate)
        w.writeframes(b''.join(struct.pack('<h', int(3000 * math.sin(2 * math.pi * freq * i / rate)
                                                      * min(1, (n - i) / 400))) for i in range(n)))

def icon(size=48):
    rows = b''.join(b'\0' + b''.join(b'\x30\x90\xe0\xff' if (x - size / 2 + .5) ** 2 + (y - size / 2 + .5) ** 2
                                     < (size / 2 - 2) ** 2 else b'\0\0\0\0' for x in range(size))
                    for y in range(size))
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    png = (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', size, size, 8, 6, 0, 0, 0))
           + chunk(b'IDAT', zlib.compress(rows, 9)) + chunk(b'IEND', b''))
    open(os.path.join(RES, 'drawable', 'icon.png'), 'wb').write(png)

os.makedirs(os.path.join(RES, 'raw'), exist_ok=True)
os.makedirs(os.path.join(RES, 'drawable'), exist_ok=True)
for i, name in enumerate(EFFECTS):
    tone(name, 300 + 60 * i, 0.15)
for i, name in enumerate(MUSIC):
    tone(name, 220 + 20 * i, 1.0)
icon()
