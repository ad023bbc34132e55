#!/usr/bin/python3
"""Writes the placeholder stage and UI data under src/main/assets/bin/:
ani/config.bin (GameUtil.loadHeader), ani/scenes.bin (StageData.loadStage), ani/string.bin
(StageData.readStrings), ani/map.bin (TileMap.load), ani/uiform.bin (AnimRenderer.load), chunk 1 (the
UI sprite set, split/1.a and its sheet split/1.m, through anim_format.py) and every /bin/<name>.png.
Needs Debian's python3-pil (apt-get install python3-pil); run: /usr/bin/python3 tools/gen_data.py"""
import io
import os
import struct
import sys

from PIL import Image, ImageDraw, ImageFont

sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
import anim_format as af  # noqa: E402

BIN = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'assets', 'bin')
FONT = '/usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf'
LEVELS = 14                 # 0-6 normal, 7-13 the challenges (purchaseIndex = 7 + page * 2 ...)
CHUNKS = [5, 6, 8, 11, 12, 13, 14, 15, 16, 17, 55]
# entry (type) id: (aux = category, kind, flags); entryTypes = aux
ENTRIES = [(0, 0, 0), (0, 1, 2), (109, 1, 16), (30, 1, 1), (30, 1, 1), (90, 1, 1), (100, 1, 0), (104, 1, 0)]


def sh(*v):
    return struct.pack('>%dh' % len(v), *v)


def ints(v):
    return struct.pack('>%di' % len(v), *v)


def offsets(parts):
    out, k = [0], 0
    for p in parts:
        k += len(p)
        out.append(k)
    return out


def write(rel, data):
    path = os.path.join(BIN, rel)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)


# ---------------------------------------------------------------- drawing
def font(size):
    return ImageFont.truetype(FONT, size)


def text_on(img, word, fg, size=None, xy=None):
    """Draws word centred (or at xy) in img, shrinking the font until it fits."""
    d = ImageDraw.Draw(img)
    w, h = img.size
    size = size or max(8, min(22, h * 11 // 20))
    for line_h in range(size, 6, -1):
        f = font(line_h)
        l, t, r, b = d.multiline_textbbox((0, 0), word, font=f, align='center')
        if r - l <= w - 6 and b - t <= h - 4:
            break
    x, y = xy or ((w - (r - l)) // 2 - l, (h - (b - t)) // 2 - t)
    d.multiline_text((x, y), word, font=f, fill=fg, align='center')
    return img


def shape(w, h, fill, word=None, fg=(255, 255, 255, 255), kind='round', outline=None, size=None):
    img = Image.new('RGBA', (w, h), (0, 0, 0, 0))
    d = ImageDraw.Draw(img)
    box = (0, 0, w - 1, h - 1)
    if kind == 'round':
        d.rounded_rectangle(box, radius=min(w, h) // 5, fill=fill, outline=outline, width=2)
    elif kind == 'ellipse':
        d.ellipse(box, fill=fill, outline=outline, width=2)
    elif kind == 'rect':
        d.rectangle(box, fill=fill, outline=outline, width=2)
    if word:
        text_on(img, word, fg, size)
    return img


def png(img):
    b = io.BytesIO()
    img.quantize(32, Image.Quantize.FASTOCTREE).save(b, 'PNG', optimize=True)   # small palette PNGs
    return b.getvalue()


def save(name, img):
    write(name + '.png', png(img))


# ---------------------------------------------------------------- chunk 1 (UI sprite set)
STYLE = {   # fill, text colour, outline
    'btn': ((40, 80, 170, 255), (255, 255, 255, 255), (150, 190, 255, 255)),
    'sel': ((235, 195, 30, 255), (30, 20, 0, 255), (255, 255, 255, 255)),
    'press': ((245, 110, 0, 255), (255, 255, 255, 255), (255, 230, 150, 255)),
    'back': ((150, 30, 40, 255), (255, 255, 255, 255), (255, 150, 150, 255)),
    'go': ((30, 140, 60, 255), (255, 255, 255, 255), (150, 255, 170, 255)),
    'shop': ((120, 50, 170, 255), (255, 255, 255, 255), (220, 170, 255, 255)),
    'label': ((0, 0, 0, 150), (255, 255, 255, 255), None),
    'title': ((10, 30, 70, 210), (255, 230, 120, 255), (120, 160, 230, 255)),
    'panel': ((10, 20, 50, 215), (255, 230, 120, 255), (120, 160, 230, 255)),
    'glow': ((255, 255, 255, 70), (255, 255, 255, 255), (255, 220, 0, 255)),
    'slot': ((40, 40, 60, 180), (150, 150, 170, 255), (110, 110, 140, 255)),
}
MEDAL = [((230, 180, 20, 255), 'C'), ((80, 170, 255, 255), 'X'), ((60, 200, 90, 255), '99'),
         ((200, 80, 220, 255), 'N')]
RESERVED = set(range(97, 105)) | set(range(136, 144)) | set(range(203, 223))
images, actions, cache = [], {}, {}


def action_id(key, img, dy=0):
    """The chunk-1 action drawing img centred (raised by dy) on the anchor; one per key."""
    if key not in cache:
        aid = next(a for a in range(1000) if a not in RESERVED and a not in actions)
        cache[key] = put(aid, img, dy)
    return cache[key]


def put(aid, img, dy=0):
    images.append(png(img))
    w, h = img.size
    f = af.centred(1, len(images) - 1, w, h, ticks=1)
    f[10] -= dy
    actions[aid] = af.action([f])
    return aid


def ui(style, word, w, h, kind='round', size=None, dy=0):
    fill, fg, ol = STYLE[style]
    return action_id((style, word, w, h, kind, dy), shape(w, h, fill, word, fg, kind, ol, size), dy)


def medal(k, w, h):
    fill, word = MEDAL[k]
    return action_id(('medal', k, w, h), shape(w, h, fill, word, (0, 0, 0, 255), 'ellipse', (255, 255, 255, 255)))


# ---------------------------------------------------------------- uiform.bin
def item(x, y, w, h, a3=None, a16=None, mode=2):
    """18 shorts; x, y in 384x640 screen pixels (the loader adds 72, 160 to the stored 240x320 ones)."""
    r = [0] * 18
    r[2], r[3] = (-1, 0) if a3 is None else (0, a3)
    r[9], r[10], r[11], r[12], r[14] = x - 72, y - 160, w, h, mode
    r[15], r[16] = (-1, 0) if a16 is None else (0, a16)
    return r


def button(x, y, w, h, word, style='btn', alt='press'):
    """A button drawn by drawAll ([3]) with its pressed or highlighted look in [16]."""
    return item(x, y, w, h, ui(style, word, w, h), ui(alt, word, w, h) if alt else None)


def title(word, x=42, y=36, w=300, h=56):
    return item(x, y, w, h, ui('title', word, w, h))


LEFT, RIGHT = (16, 585, 110, 46), (258, 585, 110, 46)   # bottom buttons


def forms():
    g = {k: [item(0, 0, 0, 0) for _ in range(n)] for k, n in
         enumerate([10, 12, 40, 23, 23, 8, 7, 4, 6, 25, 5, 4, 21, 30, 46, 35])}
    # 0 main menu: 3-7 New game..About, 8 challenge (cursor 5), 9 link (drawFrame only)
    g[0][0] = title('Plane Shooter')
    for k, word in enumerate(['New Game', 'Ranking', 'Settings', 'Help', 'About', 'Challenge']):
        g[0][3 + k] = button(102, 130 + k * 68, 180, 54, word, 'go' if k in (0, 5) else 'btn', 'sel')
    g[0][9] = item(112, 548, 160, 30, None, ui('label', 'More games', 160, 30))
    # 1 level picker back button (touch only; drawn as 15/31)
    g[1][11] = item(*LEFT)
    # 15 level picker: two level cards per page
    g[15][0] = title('Select Level')
    g[15][12] = item(196, 106, 60, 26, ui('label', 'Gems', 60, 26))
    g[15][13] = item(258, 106, 110, 26)
    for base, img, name, text, start, medals in ((110, 6, 15, 9, 8, (16, 33, 34)), (340, 18, 25, 21, 20, (26, 27, 28))):
        top = base + 30
        g[15][img] = item(72, top, 240, 120)
        g[15][start] = item(72, top, 240, 120, None, ui('glow', 'Start!', 240, 120, 'rect'))
        g[15][name] = item(72, top + 124, 240, 28)
        g[15][text] = item(72, top + 154, 240, 28, mode=0)
        for k, it in enumerate(medals):
            g[15][it] = item(78 + k * 30, top + 6, 26, 26, None, medal((0, 2, 3)[k], 26, 26))
    g[15][29] = button(322, 300, 56, 70, '>', 'btn', 'sel')
    g[15][30] = button(6, 300, 56, 70, '<', 'btn', 'sel')
    g[15][31] = button(*LEFT, 'Back', 'back')
    g[15][32] = button(*RIGHT, 'Shop', 'shop')
    # 2 armour: 3-7 slots, 13-27 pips (slot*3+13+level), 30+2k upgraded mark, 31+2k selected text
    g[2][0] = title('Armour', 16, 30, 200, 50)
    g[2][1] = item(72, 90, 240, 150)
    g[2][11] = item(222, 36, 48, 38, ui('label', 'Gems', 48, 38))
    g[2][12] = item(274, 36, 100, 38)
    for k in range(5):
        y = 250 + k * 62
        g[2][3 + k] = button(16, y, 170, 54, 'Armour %d' % (k + 1), 'btn', 'sel')
        for lv in range(3):
            g[2][k * 3 + 13 + lv] = item(198 + lv * 30, y + 13, 26, 28, ui('slot', '', 26, 28, 'rect'),
                                         ui('go', '', 26, 28, 'rect'))
        g[2][30 + 2 * k] = item(300, y + 7, 68, 40, None, ui('label', 'Lv up', 68, 40))
        g[2][31 + 2 * k] = item(72, 90, 240, 150, None, ui('panel', 'Armour %d\nupgrade: +HP' % (k + 1), 240, 150))
    g[2][8] = button(140, 585, 104, 46, 'Upgrade', 'go')
    g[2][9] = button(*LEFT, 'Back', 'back')
    g[2][28] = button(*RIGHT, 'Go!', 'go')
    # 3 ranking: 6-13 level labels (actions 209+), 14-21 scores, 22 toggle to the medals
    g[3][0] = title('Ranking')
    for i in range(8):
        g[3][6 + i] = item(40, 110 + i * 54, 120, 46)
        g[3][14 + i] = item(180, 110 + i * 54, 164, 46, ui('slot', '', 164, 46))
    g[3][22] = button(*RIGHT, 'Medals')
    # 14 medals grid: 14+7*kind+level cells, 42-45 medal sources, 12 -> ranking, 13 back
    g[14][0] = title('Medals')
    for j, word in enumerate(['Clear', 'Chal.', '99%', 'NoDmg']):
        g[14][1 + j] = item(110 + j * 66, 108, 60, 30, ui('label', word, 60, 30))
        g[14][42 + j] = item(0, 0, 0, 0, None, medal(j, 44, 44))
        for i in range(7):
            g[14][14 + 7 * j + i] = item(110 + j * 66, 146 + i * 60, 60, 54, ui('slot', '', 48, 48, 'ellipse'),
                                         medal(j, 44, 44))
    for i in range(7):
        g[14][5 + i] = item(30, 146 + i * 60, 70, 54, ui('label', 'Lv %d' % (i + 1), 70, 54))
    g[14][12] = button(*RIGHT, 'Ranking')
    g[14][13] = button(*LEFT, 'Back', 'back')
    # 4 battle HUD
    g[4][3] = item(8, 14, 44, 20, None, ui('label', 'HP', 44, 20))
    g[4][4] = item(8, 40, 44, 20, None, ui('label', 'EN', 44, 20))
    g[4][9] = item(58, 24, 150, 12, ui('slot', '', 154, 16, 'rect', dy=6))      # bar centred on y
    g[4][8] = item(58, 50, 150, 10, ui('slot', '', 154, 14, 'rect', dy=5))
    g[4][11] = item(214, 14, 60, 20)
    g[4][12] = item(270, 8, 34, 24, ui('label', 'Gem', 34, 24))
    g[4][10] = item(304, 8, 72, 24)
    g[4][6] = button(304, 40, 72, 34, 'Shop', 'shop', None)
    g[4][7] = button(236, 34, 60, 26, 'II', 'btn', None)     # above y 60: taps below steer
    g[4][5] = item(236, 34, 60, 26, None, ui('press', 'II', 60, 26))
    g[4][14] = button(8, 566, 66, 66, 'Ray', 'btn', None)
    g[4][15] = button(310, 566, 66, 66, 'Bolt', 'btn', None)
    g[4][16] = button(8, 490, 66, 66, 'Wing', 'shop', None)
    panel = ui('panel', '', 236, 86, 'rect')
    g[4][17] = item(80, 480, 236, 86, None, panel)
    g[4][18] = item(80, 480, 236, 86, None, panel)
    g[4][19] = item(80, 480, 236, 86, None, panel)
    for k in range(3):
        g[4][20 + k] = item(90 + k * 74, 490, 66, 66, None, ui('glow', '', 66, 66, 'rect'))
    # 5 pause menu: 3 resume, 4 armour, 5 music, 6 help, 7 main menu
    g[5][0] = title('Paused')
    for k, word in enumerate(['Resume', 'Armour', 'Music', 'Help', 'Main Menu']):
        g[5][3 + k] = button(102, 150 + k * 70, 180, 56, word, 'back' if k == 4 else 'btn', 'sel')
    # 6 settings: 4 on (left, x < 135), 5 off, 6 back (bottom right, like the x > 334 test)
    g[6][0] = title('Settings')
    g[6][1] = item(92, 200, 200, 40, ui('label', 'Music', 200, 40))
    g[6][4] = button(16, 280, 112, 60, 'Music On', 'btn', 'sel')
    g[6][5] = button(256, 280, 112, 60, 'Music Off', 'btn', 'sel')
    g[6][6] = button(*RIGHT, 'Back', 'back')
    # 7 help: 2 back (drawFrame), 3 its pressed look
    g[7][2] = item(*LEFT, None, ui('back', 'Back', 110, 46))
    g[7][3] = item(*LEFT, None, ui('press', 'Back', 110, 46))
    # 8 about
    g[8][0] = title('About')
    g[8][1] = item(62, 192, 276, 386, ui('panel', '', 276, 386, 'rect'))
    g[8][5] = button(*LEFT, 'Back', 'back')
    # 9 results
    g[9][1] = item(42, 50, 300, 60, None, ui('title', 'Results', 300, 60))
    g[9][2] = item(42, 50, 300, 60, None, ui('title', 'Results', 300, 60))
    for k, (word, lab, dig) in enumerate([('Kills', 4, 7), ('Damage', 5, 8), ('Score', 19, 20)]):
        g[9][lab] = item(40, 140 + k * 56, 140, 44, None, ui('label', word, 140, 44))
        g[9][dig] = item(200, 140 + k * 56, 144, 44)
    g[9][3] = item(40, 140, 140, 44, None, ui('label', 'Kills', 140, 44))
    for k in range(4):
        g[9][9 + k] = item(0, 0, 0, 0, None, medal(k, 64, 64))
        g[9][13 + k] = item(36 + k * 80, 320, 72, 72, None, medal(k, 64, 64))
    g[9][17] = item(72, 420, 240, 60, None, ui('go', 'Stage Clear!', 240, 60))
    g[9][18] = item(72, 420, 240, 60, None, ui('back', 'Failed', 240, 60))
    bar = Image.new('RGBA', (352, 46))
    bar.paste(shape(110, 46, STYLE['back'][0], 'Menu', STYLE['back'][1], 'round', STYLE['back'][2]), (0, 0))
    bar.paste(shape(110, 46, STYLE['go'][0], 'Go on', STYLE['go'][1], 'round', STYLE['go'][2]), (242, 0))
    g[9][21] = item(16, 585, 352, 46, None, action_id('resultbar', bar))
    g[9][22] = item(*LEFT, None, ui('back', 'Menu', 110, 46))
    g[9][23] = item(*RIGHT, None, ui('go', 'Next', 110, 46))
    g[9][24] = item(*RIGHT, None, ui('go', 'Retry', 110, 46))
    # 10 yes/no dialog
    g[10][0] = item(32, 210, 320, 210, ui('panel', '', 320, 210, 'rect'))
    g[10][4] = item(44, 222, 296, 110, mode=1)
    g[10][2] = button(52, 350, 120, 50, 'Yes', 'go')
    g[10][3] = button(212, 350, 120, 50, 'No', 'back')
    # 11 weapon announcement: 1 panel (drawHud), 2 icon (actions 203+), 3 text
    g[11][1] = item(22, 240, 340, 120, None, ui('panel', '', 340, 120, 'rect'))
    g[11][2] = item(32, 260, 80, 80)
    g[11][3] = item(120, 250, 234, 100, mode=1)
    # 12 shop: 5-10 goods, 14-18 previews of goods 1-5, 11 back, 13 gems, 19 slide, 20 close
    g[12][0] = title('Shop', 16, 20, 200, 50)
    g[12][12] = item(222, 26, 48, 38, ui('label', 'Gems', 48, 38))
    g[12][13] = item(274, 26, 100, 38)
    for k, word in enumerate(['3000 Gems', 'Bolt x3 (2000)', 'Ray x5 (2000)', 'Wingman 1', 'Wingman 2', 'Wingman 3']):
        g[12][5 + k] = button(16, 86 + k * 80, 272, 70, word, 'btn', 'sel')
        if k:
            g[12][13 + k] = button(296, 86 + k * 80, 72, 70, 'View', 'shop', None)
    g[12][11] = button(*LEFT, 'Back', 'back', None)
    g[12][19] = item(87, 0, 215, 640, None, ui('panel', '', 215, 640, 'rect'))
    g[12][20] = item(250, 0, 70, 50, None, ui('back', 'Close', 70, 50))
    # 13 challenge: like the level picker, with prices
    g[13][0] = title('Challenge', 16, 20, 200, 50)
    g[13][12] = item(222, 26, 48, 38, ui('label', 'Gems', 48, 38))
    g[13][13] = item(274, 26, 100, 38)
    for top, img, start, name, text, cost, price, mark in ((84, 6, 8, 15, 9, 10, 14, 16), (330, 18, 20, 25, 21, 23, 24, 26)):
        g[13][img] = item(72, top, 240, 120)
        g[13][start] = item(72, top, 240, 120, None, ui('glow', 'Start!', 240, 120, 'rect'))
        g[13][name] = item(72, top + 124, 240, 28)
        g[13][text] = item(72, top + 154, 150, 28, mode=0)
        g[13][cost] = item(222, top + 154, 40, 28, ui('label', 'Cost', 40, 28))
        g[13][price] = item(262, top + 154, 50, 28)
        g[13][mark] = item(78, top + 6, 26, 26, None, medal(1, 26, 26))
    g[13][27] = button(322, 290, 56, 70, '>', 'btn', 'sel')
    g[13][28] = button(6, 290, 56, 70, '<', 'btn', 'sel')
    g[13][29] = button(*LEFT, 'Back', 'back')
    return [g[k] for k in range(16)]


def chunk1():
    for k in range(8):
        put(97 + k, shape(240, 28, (0, 0, 0, 150), 'Level %d' % (k + 1), (255, 230, 120, 255), 'rect'))
        put(136 + k, shape(240, 28, (0, 0, 0, 150), 'Challenge %d' % (k + 1), (255, 160, 120, 255), 'rect'))
    for k, word in enumerate(['Spread', 'Flame', 'Prism', 'Storm', 'Shield', 'Repair']):
        put(203 + k, shape(80, 80, ((230, 120, 30, 255), (60, 120, 255, 255), (120, 230, 255, 255),
                                    (200, 200, 60, 255), (120, 220, 120, 255), (240, 80, 120, 255))[k],
                           word, (0, 0, 0, 255), 'round', (255, 255, 255, 255), 15))
    for k in range(14):
        put(209 + k, shape(120, 46, ((40, 110, 60, 255) if k < 7 else (130, 60, 40, 255)),
                           ('Level %d' if k < 7 else 'Chal. %d') % (k % 7 + 1), (255, 255, 255, 255), 'round'))
    groups = forms()
    count = max(actions) + 1
    empty = af.action([af.frame(1, (0, 0, 0, 0))])
    af.write_chunk(os.path.join(BIN, 'split', '1.a'), [actions.get(a, empty) for a in range(count)])
    af.write_sheet(os.path.join(BIN, 'split', '1.m'), images)
    data = sh(0, len(groups))
    for grp in groups:
        data += sh(len(grp)) + b''.join(sh(*r) for r in grp)
    write('ani/uiform.bin', data)
    return groups, count


# ---------------------------------------------------------------- stages
def rec(t, flags, prio, link, chunk, x, y, half, tail=()):
    return [t, 0, flags, 0, prio, link, chunk, 0, x, y, x - half, y - half, x + half, y + half, 0] + list(tail)


def stage(s):
    """Records of stage s; slot i = record i and rec[1] = i (GameState keys actors by subtype).
    The camera starts with the player 480 px down the screen, scrolls up 2 px a frame at x 128 and
    loops the map twice, 608 px further right each time (GameState.updateCamera), so every pass has
    its own monsters and the boss waits near the top of the third. Movement scripts and stat rows
    are gen_tables.py's: monsters play script 2 (zigzag) or 1 (dive) then 3 (exit) with stat rows
    0/1; the boss plays 4 (entry) then 5 (sway) with row 3; its cd[22] = 1 ends the stage."""
    base, rows = s % 7, (40 if s % 7 == 0 else 60)
    h = rows * 32
    r = [[1, 0, 0, 0, 0, -1, -1, 0, 0, 0, 0, 0, 0, 0, 0, base + 1, -2, 0, 0, 0, 6],        # scene
         rec(0, 26, 10, -1, 9, 320, h - 160, 20),                                        # player
         rec(2, 2, 5, -1, 14, -2000, -2000, 12, [0, 0, 0, 5, -1, 1]),                    # drop template
         rec(6, 10, 0, 0, 17, 320, h - 730, 0, [0, 0, 0, 0])]                            # script trigger
    r[3][10:14] = [128, h - 760, 512, h - 700]          # fires ~1 s after the start
    per = 4 if base == 0 else 6
    for p in range(3):                                  # the camera loops the map twice, 608 px right
        x0, top, low = 128 + 608 * p, h - 700, (400 if p == 2 else 200)
        for k in range(per):
            y = top - k * (top - low) // (per - 1)
            drop = [10, 4, 8][p] if k == 1 else -1
            cd = [0, 0, -1, 0, drop, 0 if k % 2 == 0 else -1, 2 - k % 2, 3, -1, 0, 1 + base, k % 2] + [0] * 8
            r.append(rec(3 + k % 2, 26, 5, -1, 11 + k % 2, x0 + (100, 284, 192, 140, 244, 192)[k], y, 20, cd))
    boss = [0, 0, -1, 0, 1 + base, 3, 4, 1, 5, 50] + [0] * 8 + [0, 0, 0, 0, 1, -1, -1, 0, 0, -1]
    r.append(rec(5, 26, 6, -1, 13, 1536, 200, 60, boss))                                 # boss, pass 3
    r.append(rec(7, 10, 0, -1, 17, 1536, 75, 0, [-1, 1, 0, 0]))                         # scroll -> -1
    r[-1][10:14] = [1344, 0, 1728, 150]
    for i, x in enumerate(r):
        x[1] = i
    return r, rows


def stages():
    scenes, maps, recs = [], [], []
    for s in range(LEVELS):
        r, rows = stage(s)
        recs.append(r)
        body = [sh(*x) for x in r]
        scenes.append(sh(s % 7, 0) + ints([0]) + sh(0, len(r)) + ints(offsets(body)) + b''.join(body))
        maps.append(sh(12, rows) + bytes([32, 32, 0, 0]) + bytes(12 * rows * 3))
    scene_off = offsets(scenes)
    write('ani/scenes.bin', b''.join(scenes))
    # map.bin: no header entries; level table; one shape (page = block 0); one empty tile set; 1 block
    block = af.sheet_bytes([af.solid_png(32, 32, 0xFF204060)])
    shape_e = struct.pack('>bh', 1, 0) + sh(0) + bytes([0, 0])
    tile_e = struct.pack('>b', 0) + bytes([0, 0])
    write('ani/map.bin', struct.pack('>b', 0) + ints([0]) + struct.pack('>b', LEVELS) + ints(offsets(maps))
          + b''.join(maps) + bytes([1]) + ints([0, len(shape_e)]) + shape_e + bytes([1]) + ints([0, len(tile_e)])
          + tile_e + ints([0, len(block)]) + block)
    # config.bin
    cfg = struct.pack('>b', LEVELS) + ints(scene_off) + sh(2, 3, 4, 10, 56, 1, 56)
    cfg += b''.join(sh(len(CHUNKS), *CHUNKS) for _ in range(LEVELS))
    cfg += struct.pack('>b', len(ENTRIES))
    cfg += b''.join(sh(k, a) + struct.pack('>bbb', kind, fl, a) for k, (a, kind, fl) in enumerate(ENTRIES))
    write('ani/config.bin', cfg)
    # string.bin: group k = level k + 1's texts
    grp = [sh(2) + b''.join(struct.pack('>H', len(t.encode())) + t.encode()
                            for t in ('Level %d' % (k + 1), 'Reach the boss and destroy it.')) for k in range(7)]
    write('ani/string.bin', sh(len(grp)) + ints(offsets(grp)) + b''.join(grp))
    return recs


# ---------------------------------------------------------------- /bin/<name>.png
def pictures():
    W = (255, 255, 255, 255)
    save('logo1', shape(240, 120, (30, 60, 140, 255), 'Studio', W, 'round'))
    save('logo2', shape(240, 120, (140, 40, 40, 255), 'Presents', W, 'round'))
    for name, col, word in (('page', (10, 20, 60, 255), 'Plane Shooter'), ('help', (10, 40, 30, 255), None),
                            ('music', (20, 20, 50, 255), 'Music?'), ('story1', (40, 20, 60, 255), 'Story 1'),
                            ('story2', (60, 30, 20, 255), 'Story 2')):
        img = Image.new('RGBA', (384, 640), col)
        d = ImageDraw.Draw(img)
        d.ellipse((92, 340, 292, 540), fill=tuple(min(255, c + 60) for c in col[:3]) + (255,))
        if word:
            text_on(img, word, (255, 230, 120, 255), 36, (40, 30))
        else:
            text_on(img, 'Help\n\nDrag to fly, the plane fires by itself.\nRay and Bolt buttons: specials.\n'
                         'II: pause. Shop: buy with gems.\nDestroy the boss to clear a level.',
                    W, 17, (16, 30))
        save(name, img)
    save('uishua', shape(171, 40, (255, 255, 255, 40), kind='rect'))
    band = Image.new('RGBA', (240, 98))
    for y in range(98):
        ImageDraw.Draw(band).line((0, y, 239, y), fill=(0, 0, 0, 255 - y * 255 // 98))
    save('toum', band)
    for k, col in enumerate([(255, 255, 255, 255), (255, 220, 60, 255)]):
        strip = Image.new('RGBA', (99, 14))                 # 11 cells of 9 px: width / 10 = 9
        for c, ch in enumerate('0123456789/'):
            ImageDraw.Draw(strip).text((c * 9 + 4.5, 7), ch, font=font(13), fill=col, anchor='mm')
        save('num_%d' % (k + 1), strip)
    save('hp', shape(150, 12, (220, 40, 40, 255), kind='rect'))
    save('fed', shape(150, 10, (40, 160, 255, 255), kind='rect'))
    for k in range(5):
        save('bit%d' % k, shape(16, 16, (200, 200, 60 * k, 255), kind='ellipse'))
    save('pc', shape(24, 24, (120, 200, 200, 255), kind='ellipse'))
    for k, (w, h) in enumerate([(12, 12), (16, 20), (12, 12), (12, 12)]):
        save('corner%d' % k, shape(w, h, (255, 200, 80, 255), kind='rect'))
    for k, col in enumerate([(230, 230, 255, 255), (140, 180, 255, 255), (255, 220, 160, 255)]):
        img = Image.new('RGBA', (200, 640))
        d = ImageDraw.Draw(img)
        for j in range(12):
            x, y, r = (j * 73 + k * 31) % 196, (j * 151 + k * 97) % 636, 1 + k
            d.ellipse((x, y, x + r, y + r), fill=col)
        save('ui_s%d' % (k + 1), img)
    save('wkq', shape(72, 72, (90, 90, 100, 230), 'Locked', W, 'round', (200, 200, 210, 255), 14))
    for k in range(3):
        save('ljs%d' % (k + 1), shape(56, 56, (60, 120 + 40 * k, 220, 255), 'W%d' % (k + 1), W, 'ellipse'))
        save('ljsn%d' % (k + 1), shape(56, 56, (80, 80, 80, 255), 'W%d' % (k + 1), (160, 160, 160, 255), 'ellipse'))
    for k in range(7):
        hue = [(200, 60, 60), (60, 160, 60), (60, 90, 200), (190, 150, 40), (150, 60, 180), (40, 160, 170),
               (200, 100, 40)][k]
        for prefix, col, word in (('sc', hue, 'Level %d'), ('nsc', (70, 70, 70), 'Level %d'),
                                  ('00', hue, 'Challenge %d'), ('n00', (70, 70, 70), 'Challenge %d')):
            save('%s%d' % (prefix, k + 1), shape(240, 120, col + (255,), word % (k + 1), W, 'rect', (255, 255, 255, 255)))
        bg = Image.new('RGBA', (384, 640), tuple(c // 3 for c in hue) + (255,))
        d = ImageDraw.Draw(bg)
        for j in range(6):
            x, y = (j * 131) % 330, j * 107
            d.rectangle((x, y, x + 54, y + 30), fill=tuple(c // 2 for c in hue) + (255,))
        save('%d' % (k + 1), bg)
        over = Image.new('RGBA', (384, 640))
        d = ImageDraw.Draw(over)
        for j in range(3):
            x, y = (j * 149 + 20) % 300, j * 213 + 40
            d.ellipse((x, y, x + 90, y + 40), fill=(255, 255, 255, 70))
        save('%dor' % (k + 1), over)


if __name__ == '__main__':
    stages()
    chunk1()
    pictures()
