"""Writes the placeholder animation chunks and sprite sheets to src/main/assets/bin/split/
(every chunk except 1, the UI set, which gen_data.py writes). Sheet id = chunk id; each image is
one solid translucent or opaque rectangle. Run: python3 tools/gen_anim.py"""
import colorsys
import os
import anim_format as af

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'assets', 'bin', 'split')


def colour(k, alpha=255):
    r, g, b = colorsys.hsv_to_rgb((k * 0.382) % 1.0, 0.8, 1.0)
    return alpha << 24 | int(r * 255) << 16 | int(g * 255) << 8 | int(b * 255)


def write(cid, actions, images):
    af.write_chunk(os.path.join(OUT, '%d.a' % cid), actions)
    if images:
        af.write_sheet(os.path.join(OUT, '%d.m' % cid), images)


def simple(cid, n, w, h, frames=2, ticks=3, alpha=255, box=None):
    """n actions; action k draws image k (w x h, colour k) centred, `frames` frames of `ticks`
    ticks; box overrides the frame box."""
    images, actions = [], []
    for k in range(n):
        images.append(af.solid_png(w, h, colour(k + cid * 7, alpha)))
        fs = [af.centred(cid, k, w, h, ticks) for _ in range(frames)]
        if box:
            for f in fs:
                f[3:7] = box
        actions.append(af.action(fs))
    write(cid, actions, images)


def enemy(cid, w, h, args):
    # 0 alive: one frame per arg fires AnimData.actionTable[arg] (event 0), then a quiet frame;
    # 1 death: event 3 (the death cue) on frame 0; 2-3 alive without firing.
    images = [af.solid_png(w, h, colour(cid)), af.solid_png(w, h, colour(cid + 3, 160))]
    alive = [af.centred(cid, 0, w, h, 20, 0, a) for a in args] + [af.centred(cid, 0, w, h, 20)]
    death = [af.centred(cid, 1, w, h, 4, 3 if i == 0 else -1) for i in range(4)]
    quiet = [af.centred(cid, 0, w, h, 20)] * 2
    write(cid, [af.action(alive), af.action(death), af.action(quiet), af.action(quiet)], images)


def main():
    os.makedirs(OUT, exist_ok=True)
    simple(2, 10, 16, 16)                      # face icons (dialogue)
    simple(3, 8, 32, 32, frames=4)             # effects
    simple(4, 16, 16, 16)                      # public icons (rich text)
    simple(5, 37, 40, 40, frames=3, alpha=160)  # pickup flash: action 36
    simple(6, 21, 56, 56, frames=3, alpha=110)  # overlays: 1 invulnerable, 19 hurt, 20 heal
    simple(7, 4, 8, 16)                        # shop/armour preview shots
    simple(8, 3, 16, 24)                       # wingman gun 0-2
    simple(9, 35, 48, 48, ticks=5, box=(-12, -12, 12, 12))  # hero plane: 0-6, 31-34 used
    simple(10, 1, 48, 48, frames=4, ticks=15, alpha=128)  # ui: action 0 lasts 60 ticks (bomb invulnerability)
    enemy(11, 40, 40, [0])                     # monster A
    enemy(12, 40, 40, [1])                     # monster B
    enemy(13, 120, 80, [2, 3])                 # boss
    simple(14, 26, 24, 24, ticks=4)            # items: action = item frame, frame + 1 the pickup
    simple(15, 4, 6, 12)                       # hero bullets
    simple(16, 4, 8, 8)                        # enemy bullets
    write(17, [af.action([af.frame(1, (0, 0, 0, 0))])] * 4, [])  # markers: invisible
    # title: 0 logo slides in (anchor 132,220), 1 logo (192,220), 2 blinking prompt (192,570),
    # 3 prompt flash (132,570)
    logo, prompt = (53, 0), (53, 1)
    write(53, [af.action([af.frame(2, (0, 0, 0, 0), [logo + (x, -48)]) for x in range(-300, -59, 30)]),
               af.action([af.frame(10, (0, 0, 0, 0), [logo + (-120, -48)])]),
               af.action([af.frame(10, (0, 0, 0, 0), [prompt + (-80, -16)]), af.frame(10, (0, 0, 0, 0))]),
               af.action([af.frame(2, (0, 0, 0, 0), [prompt + (-20, -16)] if i % 2 else []) for i in range(6)])],
          [af.solid_png(240, 96, colour(53)), af.solid_png(160, 32, colour(54))])
    # loading (192,320): 0 a square circling, 1 the outro (a bar)
    spots = [(-16, -56), (24, -16), (-16, 24), (-56, -16)]
    write(54, [af.action([af.frame(3, (0, 0, 0, 0), [(54, 0, x, y)]) for x, y in spots]),
               af.action([af.frame(3, (0, 0, 0, 0), [(54, 1, -20 * i, -8)]) for i in range(1, 5)])],
          [af.solid_png(32, 32, colour(55)), af.solid_png(160, 16, colour(56))])
    # lightning: 0 upper and 1 lower half of a bolt, two shades alternating
    write(55, [af.action([af.frame(2, (-18, -160, 18, 160), [(55, i, -18, -160)]) for i in (0, 1)])] * 2,
          [af.solid_png(36, 320, 0xC0A0E0FF), af.solid_png(36, 320, 0xC0FFFFFF)])


if __name__ == '__main__':
    main()
