#!/usr/bin/env python3
"""Writes the tables read by AnimData, GameData and ActorManager into src/main/assets/bin/ani/.

Big-endian, as java.io.DataInputStream reads them. rows = s n; n x (s m; s[m]);
table = s n; n x rows; utf = writeUTF (u16 length + UTF-8).
  animation.bin  table sequences; table actionTable; table scripts; s n; n x (s m; b[m]) scriptData
  flyer.bin      table frames (bullet groups); table childGroups
  gameData.bin   rows equipTable; table statTable; rows itemStatTable
  questvar.bin   s n; b triggerTypes[n]
  choice.bin     s n; n x (utf question; s m; utf options[m])
  script.bin     per level 0..6: rows scripts; s n; utf texts[n]; rows signs (triples per text)
Usage: python3 tools/gen_tables.py (from anywhere).
"""
import os
import struct

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'assets', 'bin', 'ani')
LEVELS = 14


def s(*v):
    return struct.pack('>%dh' % len(v), *v)


def rows(rs):
    return s(len(rs)) + b''.join(s(len(r), *r) for r in rs)


def table(t):
    return s(len(t)) + b''.join(rows(r) for r in t)


def utf(text):
    data = text.encode('utf-8')
    return struct.pack('>H', len(data)) + data


def one(v):
    """A [id][0][0] lookup entry."""
    return [[v]]


def bullet(kind=0, chunk=15, start=0, dmg=10, angle=270, speed=16, end=1, ox=0, oy=-30, flags=16, delay=0, child=0):
    # kind, chunk, start action, damage, angle, speed, end action, accel x/y, offset x/y, flags, delay, child
    return [kind, chunk, start, dmg, angle, speed, end, 0, 0, ox, oy, flags, delay, child]


def enemy(**k):
    k.setdefault('chunk', 16)
    k.setdefault('dmg', 40)
    k.setdefault('angle', 90)
    k.setdefault('speed', 6)
    k.setdefault('oy', 20)
    return bullet(**k)


# Bullet groups: 0-8 hero side (chunk 15), 9-13 enemies (chunk 16); actions 0/1 small shot and
# its hit, 2/3 big shot and its hit; flag 16 loops until the shot hits or leaves the view.
frames = [
    [bullet()],                                                       # 0 gun level 1
    [bullet(ox=-10), bullet(ox=10)],                                  # 1 gun level 2
    [bullet(angle=260), bullet(), bullet(angle=280)],                 # 2 gun level 3
    [bullet(dmg=6, speed=14, oy=-20)],                                # 3 wingman shot
    [bullet(dmg=5, angle=265, ox=-20, oy=-10), bullet(dmg=5, angle=275, ox=20, oy=-10)],  # 4 side guns
    [bullet(start=2, end=3, dmg=0, speed=0, oy=0, flags=4 | 32)],     # 5 ring pinned to the hero, cancels shots
    [bullet(start=2, end=3, dmg=30, angle=a, speed=10, oy=0) for a in range(0, 360, 30)],  # 6 bomb ring
    [bullet(dmg=15, angle=a, speed=14) for a in (230, 250, 270, 290, 310)],                # 7 prism fan
    [bullet(kind=5, start=2, end=3, dmg=12, angle=a, speed=8, ox=x, oy=0) for a, x in ((240, -16), (300, 16))],  # 8 seekers
    [enemy()],                                                        # 9 straight down
    [enemy(angle=a, speed=5) for a in (75, 90, 105)],                 # 10 three-way
    [enemy(kind=1, start=2, end=3, speed=4)],                         # 11 homing
    [enemy(start=2, end=3, dmg=60, angle=a, speed=4, oy=0) for a in range(0, 360, 30)],  # 12 boss ring
    [enemy(dmg=50, angle=a, oy=40) for a in (60, 75, 90, 105, 120)],  # 13 boss fan
]
child_groups = [one(0), one(10)]
# Frame events 0/1 of enemy animations: argument k fires group actionTable[k].
action_table = [one(9), one(10), one(11), one(12), one(13)]


def seq(group, reload):
    return [[group, reload, 0, 15]]     # [3] of row 0 = chunk loaded with the sequence


sequences = ([seq(g, 6) for g in (0, 1, 2)]                           # 0-2 hero gun levels
             + [seq(4, 30 - 8 * l) for l in range(3)]                 # 3-5 armour slot 0
             + [seq(8, 40 - 8 * l) for l in range(3)]                 # 6-8 armour slot 1
             + [seq(7, 8)] * 3                                        # 9-11 item 4 (uses 11)
             + [seq(5, 10)] * 3                                       # 12-14 item 6 (uses 14)
             + [seq(6, 0)]                                            # 15 group spawn
             + [seq(g, r - d * l) for g, r, d in ((3, 12, 3), (8, 24, 6), (4, 16, 4)) for l in range(3)]  # 16-24 wingmen
             + [seq(8, r) for r in (12, 8, 5)])                       # 25-27 companions

# Movement: scripts[id] = sections {scriptData table, line count, frame}; a line plays the table once.
script_data = [
    [0, 0],                                                           # 0 none
    [0, 0, 0, -6, 0, -5, 0, -4, 0, -3, 0, -2, 0, -1, 0, 0, 0, 1, 0, 2],  # 1 crystal pop
    [0, 0, 0, 1],                                                     # 2 down
    [0, 0, -1, 1],                                                    # 3 down left
    [0, 0, 1, 1],                                                     # 4 down right
    [0, 0, 2, 0],                                                     # 5 right
    [0, 0, -2, 0],                                                    # 6 left
    [0, 0, 0, 3],                                                     # 7 down fast
    [0, 0, 0, 0],                                                     # 8 stay
]
scripts = [
    [[1, 1, 0]],                                                      # 0 crystal drop
    [[2, 150, 0]],                                                    # 1 monster dive
    [[3, 40, 0], [4, 80, 0], [3, 40, 0]],                             # 2 monster zigzag
    [[7, 300, 0]],                                                    # 3 monster exit
    [[2, 120, 0]],                                                    # 4 boss entry
    [[5, 40, 0], [6, 80, 0], [5, 40, 0]],                             # 5 boss sway
    [[8, 60, 0]],                                                     # 6 boss hold
]


def stats(hp, hp_up, group, dmg_up, bombs, reward, reward_up):
    """One statTable row: 12 stats x {i^3, i^2, i, 1} coefficients x100, i = baseLevel - 1."""
    r = [[0, 0, 0, 0] for _ in range(12)]
    r[1] = [0, 0, hp_up * 100, hp * 100]       # max HP
    r[3] = [0, 0, 0, group * 100]              # group of frame event 9 (bomb)
    r[4] = [0, 0, dmg_up * 100, 0]             # damage added to every shot
    r[5] = [0, 0, 0, bombs * 100]              # bomb charges
    r[11] = [0, 0, reward_up * 100, reward * 100]  # score on death
    return r


# Rows 0-2: hero planes and monsters (weak, medium, elite); row 3: boss.
stat_table = [stats(30, 10, 6, 1, 3, 10, 5), stats(60, 15, 6, 1, 3, 20, 5),
              stats(120, 20, 6, 1, 3, 40, 10), stats(200, 100, 6, 5, 0, 300, 100)]
equip_table = [[0, 0, 0, 3, 0, 4, 0, 5]] * 3   # armour 3, engine 4, cannon 5
item_stats = [[0, 670, 0, 0, 0], [0, 770, 0, 0, 0], [0, 870, 0, 0, 0], [0, 970, 0, 0, 0],  # armour 0-3
              [0, 0, 0, 0, 0], [0, 0, 0, 0, 2]]                                           # engine, cannon

trigger_types = [1, 1, 1, 1, 1, 1, 2, 2]
choices = [('\u662f\u5426\u7acb\u5373\u8fce\u6218\uff1f', ['\u662f', '\u5426'])]
# Script 0: dialogue line 0 (no actor, mode 0); question 0 with both answers jumping to 9; end.
level_scripts = [[1, -1, 0, 0, 2, 0, 2, 9, 9, 0]]
level_texts = ['\u524d\u65b9\u53d1\u73b0\u654c\u519b\u7f16\u961f\uff0c\u505a\u597d\u6218\u6597\u51c6\u5907\uff01']
level_signs = [[]]


def write(name, data):
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(data)


os.makedirs(OUT, exist_ok=True)
write('animation.bin', table(sequences) + table(action_table) + table(scripts) + s(len(script_data))
      + b''.join(s(len(d)) + struct.pack('>%db' % len(d), *d) for d in script_data))
write('flyer.bin', table(frames) + table(child_groups))
write('gameData.bin', rows(equip_table) + table(stat_table) + rows(item_stats))
write('questvar.bin', s(len(trigger_types)) + bytes(trigger_types))
write('choice.bin', s(len(choices)) + b''.join(utf(q) + s(len(o)) + b''.join(utf(x) for x in o) for q, o in choices))
write('script.bin', (rows(level_scripts) + s(len(level_texts)) + b''.join(utf(t) for t in level_texts)
                     + rows(level_signs)) * LEVELS)
