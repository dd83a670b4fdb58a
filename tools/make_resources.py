#!/usr/bin/env python3
"""Writes every resource file the game opens into src/main/resources/.

The game's own art, maps and sounds were never part of the source, so this makes stand-ins:
- image packs (cov, hs, ...): blank, fully transparent indexed PNGs (PLTE + tRNS, so the
  palette-swap decoder has a palette to work on), each at least as large as the regions the code
  cuts from it. Blank because there is no art to ship; the game still loads and plays.
- "map": one record per map stage with the real level size; the parts are a few one-way
  stepping tiles over the long pits, plus the 417 parts stage 1's cut-scene moves.
- "da": bells, map elements and enemies for the seven stages that read it, placed on the
  ground heights that game/StageScreen.8.java hard-codes.
- six sounds: format byte 0 (wav) and 0.1 s of silence; three loose PNGs.
Pack format (app/image/ImageBank.java, key 0): u8 key, u16 count, count x s32 offsets (the last
one is the end of the data), then the records. Standard library only. Run from anywhere:
    python3 tools/make_resources.py
"""
import os, struct, zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')


def chunk(kind, data):
    return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))


def png(w, h):
    # 8-bit indexed, every pixel index 0; all four palette entries fully transparent. The
    # colours are sources of the palette swaps 4, 5 and 6 (RESOURCES.md section 1).
    rows = (b'\0' + b'\0' * w) * h
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 3, 0, 0, 0))
            + chunk(b'PLTE', bytes.fromhex('000000724e2a79af1e8be1ff'))
            + chunk(b'tRNS', b'\0\0\0\0') + chunk(b'IDAT', zlib.compress(rows, 9))
            + chunk(b'IEND', b''))


def pack(records):
    offs = [0]
    for r in records:
        offs.append(offs[-1] + len(r))
    return struct.pack('>BH', 0, len(offs)) + b''.join(struct.pack('>i', o) for o in offs) + b''.join(records)


def write(name, data):
    path = os.path.join(OUT, name.lstrip('/'))
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)


# ---- image packs: name -> (frames, default w x h, {frame: (w, h)}) ----
# Sizes cover the regions the drawing code cuts (clip + offset draws). Map tiles are 24 x 24:
# the terrain is on a 24-px grid and SS9 draws hs tiles every 24 px; getFrameWidth reads the
# PNG height and getFrameHeight the width, so tiles are kept square.
story = (128, 128)
PACKS = {
    'cov': (7, (176, 60), {0: (176, 220), 1: (95, 100), 2: (95, 140), 6: (176, 22)}),
    'hs': (40, (24, 24), {}), 'cs': (24, (24, 24), {}), 'yw': (26, (24, 24), {}),
    'ui': (31, (64, 40), {4: (96, 32), 6: (88, 30), 8: (88, 60), 15: (23, 40), 17: (50, 60),
                          18: (77, 10), 19: (120, 16), 20: (66, 8), 24: (70, 19), 29: (300, 32)}),
    'ef': (15, (64, 48), {1: (128, 64), 5: (67, 45), 6: (53, 27), 7: (128, 64), 8: (43, 36),
                          12: (82, 28), 13: (123, 93), 14: (352, 16)}),
    'bu': (5, (48, 48), {}),
    'pl': (3, (232, 186), {}),
    'en': (9, (120, 108), {}),
    'el': (19, (64, 64), {1: (66, 39), 5: (42, 131), 7: (64, 52), 9: (70, 55), 11: (109, 67),
                          13: (68, 25), 15: (70, 10), 16: (139, 37)}),
    'hf': (2, story, {}), 'li': (4, story, {}), 'wa': (11, story, {10: (128, 13)}),
    'sk': (5, (240, 120), {}), 'xi': (7, story, {}), 'ins': (8, story, {}),
    'he': (7, (176, 120), {}), 'bk': (10, (240, 120), {}), 'ju': (9, (176, 120), {}),
}
for name, (n, size, special) in PACKS.items():
    write(name, pack([png(*special.get(i, size)) for i in range(n)]))

write('/logo/hotG.png', png(22, 20))     # cut as 22 x 10 at y 0 or 10
write('/logo/last.png', png(176, 220))   # full-screen "about" picture
write('/imgs/sound.png', png(40, 40))    # drawn centred above the sound prompt

# ---- sounds: byte 0 = wav (app/game/SoundPlayer.java), then 0.1 s of 8 kHz 8-bit silence ----
pcm = b'\x80' * 800
wav = (b'RIFF' + struct.pack('<I', 36 + len(pcm)) + b'WAVEfmt '
       + struct.pack('<IHHIIHH', 16, 1, 1, 8000, 8000, 1, 8) + b'data' + struct.pack('<I', len(pcm)) + pcm)
for s in ('cover', 'win', 'end', 'juqing', 'sel', 'ok'):
    write(s + '.b', b'\0' + wav)

# ---- map: 9 records (stages 0,1,2,4,5,6,8,9,10) ----
# Record: u16 parts, u16 width, u16 height, s32 bgColor, then per part u16 tileId, u8 sheet
# (0 = hs), s8 collision (-1 none; 1 = surface 6 px below the tile top), [s8 extra], s16 x, s16 y.
# Pits wider than 100 px get one-way stepping tiles (hs 0, 24 px, gaps <= 48 px) whose surfaces
# climb evenly from the left ground level to the right one. Stage 10 is 336 high (not 264):
# its pits use the map height as ground, which must lie below their pitY (up to 312) to kill.
PITS = {0: [(1104, 1224, 240, 240)], 2: [(1800, 1968, 336, 336)],
        4: [(3048, 3576, 528, 408), (4680, 4944, 288, 456), (5064, 5400, 456, 264)],
        6: [(3168, 3648, 456, 336), (4656, 4992, 456, 576)],
        9: [(648, 888, 264, 408), (2040, 2592, 576, 456), (3528, 3672, 432, 480), (4488, 5304, 576, 432)],
        10: [(160, 281, 168, 230), (448, 546, 168, 190), (983, 1097, 150, 192), (1247, 1368, 240, 214)]}
# Stage 0's ledge over x 840..936 stands 96 high behind a wall at 832: a one-way step (tiles at x, surface)
# before the wall, 70 over the 240 ground, from which a jump and flight clear it.
STAIRS = {0: [(782, 170), (806, 170)]}
SIZES = [(0, 1512, 408), (1, 3936, 480), (2, 5088, 624), (4, 5640, 624), (5, 176, 208),
         (6, 5376, 600), (8, 5184, 696), (9, 5640, 696), (10, 1752, 336)]


def part(x, y, coll=-1):
    extra = b'' if coll == -1 else b'\0'
    return struct.pack('>HBb', 0, 0, coll) + extra + struct.pack('>hh', x, y)


def steps(a, b, left, right):
    n = -(-(b - a - 48) // 72)                 # tiles needed so that no gap exceeds 48 px
    gap = (b - a - 24 * n) // (n + 1)
    return [part(a + gap * (k + 1) + 24 * k, left + (right - left) * (k + 1) // (n + 1) - 6, 1)
            for k in range(n)]


maps = []
for stage, w, h in SIZES:
    parts = [p for pit in PITS.get(stage, []) for p in steps(*pit)] + [part(x, y - 6, 1) for x, y in STAIRS.get(stage, [])]
    if stage == 1:
        # The stage 1 cut-scene moves parts 0x25, 0x49, 0x4a, 0x1a0 and hides 0x25: 417+ parts
        # are needed. Blank, non-solid tiles in a row along the top; the four sit near the start.
        parts = [part(i * 24 % w, 0) for i in range(420)]
        for i, x in ((0x25, 100), (0x49, 124), (0x4a, 148), (0x1a0, 60)):
            parts[i] = part(x, 168)
    maps.append(struct.pack('>HHHi', len(parts), w, h, 0) + b''.join(parts))
write('map', pack(maps))

# ---- da: 21 records; stage s uses (bells, map elements, enemies) = records 3k, 3k+1, 3k+2 ----
# Bells (readNodes): s32 n, n x (s16 x, s16 y), each a 14x13 bell (Sprite2 style 0). Given here
# as (x, ground y); the bell floats 22 px up, inside a standing player's reach.
# Map elements (readPool): s32 n, then u8 flag, u8 style and shorts by flag: 3 = x,y; 4 = x,y +
# byte; 5 = x,y,dx,dy. Styles used: 1 = platform (48x18, rides dx px), 13 = lift (50x14, rides
# dy px), 15 = dorayaki (full heal), 4 = bush (39x43) that drops its byte's kind when hit
# (17 = ten bells, 16 = small heal), 14 = spring (launches the rider), 9 = checkpoint (32x52;
# a lost life respawns there once the player has passed it).
# Enemies (readEntries): s32 n, then flag 5: kind, x, y, dx, dy; flag 6 adds a group byte
# (a group wakes together). Kinds: 0 walker 32x23, 1 flyer, 2 bomb-dropping flyer, 3 diving
# flyer, 5 spider on a thread (moves dy), 6 jumper (23x29, leaps every 25 ticks), 7 charger
# 22x24, 8 lunger 26x43, 10 walker 37x31, 11 leaper 37x31, 12 flyer 41x36, 14 shooter 40x54.
# Ground kinds stand with their bottom on the ground; dx is the patrol width.
LIFT, DORA, BUSH, SPRING, CHECK = 13, 15, 4, 14, 9
STAGES = {
    0: ([(60, 216), (90, 216), (120, 216), (330, 240), (360, 240), (450, 240), (545, 144), (570, 144),
         (650, 240), (690, 240), (730, 240), (870, 96), (900, 96), (980, 240), (1020, 240),
         (1157, 240), (1250, 240), (1420, 168), (1460, 168)],
        [(4, BUSH, 400, 197, 17), (5, LIFT, 466, 130, 0, 96), (3, DORA, 1440, 149), (4, CHECK, 1000, 188, 0)],
        [(5, 0, 300, 217, 150, 0), (6, 0, 640, 217, 90, 0, 1), (6, 1, 620, 150, 120, 0, 1),
         (5, 1, 1120, 170, 80, 0)]),
    1: ([(220, 192), (250, 192), (600, 144), (640, 144), (680, 144), (1000, 96), (1030, 96), (1190, 192),
         (1420, 312), (1470, 312), (1520, 312), (1700, 312), (1740, 312), (1880, 312), (2240, 192),
         (2500, 312), (2540, 312), (2780, 408), (2820, 408), (2980, 408), (3250, 312), (3290, 312),
         (3500, 264), (3750, 336), (3800, 336), (3850, 336)],
        [(3, DORA, 1020, 77), (4, BUSH, 3480, 221, 16), (5, 1, 1590, 290, 20, 0)],
        [(5, 0, 1420, 289, 120, 0), (5, 2, 2450, 150, 150, 0), (5, 5, 3000, 250, 0, 100),
         (6, 0, 600, 121, 80, 0, 1), (6, 1, 620, 40, 100, 0, 1)]),
    2: ([(100, 600), (140, 600), (180, 600), (700, 480), (740, 480), (780, 480), (1200, 480), (1240, 480),
         (1650, 336), (1700, 336), (2050, 336), (2350, 432), (2400, 432), (2700, 432), (2750, 432),
         (3200, 528), (3300, 528), (3400, 528), (3900, 360), (3960, 360), (4200, 336), (4600, 432),
         (4660, 432), (4950, 288), (5000, 288)],
        [(5, LIFT, 466, 490, 0, 96), (5, LIFT, 1520, 324, 0, 142), (5, LIFT, 4786, 276, 0, 142),
         (3, DORA, 3300, 509), (4, BUSH, 2800, 389, 17)],
        [(5, 7, 700, 456, 200, 0), (5, 3, 3200, 400, 0, 0), (5, 8, 4200, 293, 0, 0),
         (6, 0, 2350, 409, 120, 0, 2), (6, 1, 2400, 300, 150, 0, 2)]),
    4: ([(60, 408), (150, 456), (200, 456), (250, 456), (370, 360), (540, 432), (570, 432), (720, 360),
         (760, 360), (850, 312), (1010, 384), (1120, 384), (1500, 504), (1550, 504), (1600, 504),
         (1760, 408), (1980, 504), (2020, 504), (2650, 504), (2700, 504), (2980, 528), (3600, 408),
         (3700, 360), (4300, 408), (4400, 408), (4500, 384), (4980, 456), (5020, 456), (5450, 264),
         (5500, 264), (5550, 264)],
        [(3, DORA, 1550, 485), (4, BUSH, 4350, 365, 17), (5, LIFT, 4546, 276, 0, 94)],
        [(5, 10, 1480, 473, 130, 0), (5, 11, 2650, 473, 0, 0), (5, 12, 3300, 380, 150, 0),
         (6, 0, 4980, 433, 50, 0, 3), (6, 1, 5000, 330, 40, 0, 3)]),
    6: ([(280, 288), (420, 288), (470, 240), (650, 360), (700, 360), (770, 168), (1000, 216), (1180, 168),
         (1220, 168), (1420, 312), (1600, 312), (1740, 264), (1830, 216), (2000, 168), (2060, 168),
         (2120, 168), (2420, 312), (3070, 408), (3680, 336), (3960, 408), (4100, 456), (4200, 504),
         (4580, 456), (5020, 576), (5200, 336), (5250, 336), (5300, 336)],
        [(3, DORA, 2100, 149), (4, BUSH, 640, 317, 16), (3, SPRING, 600, 335)],
        [(5, 6, 330, 368, 0, 0), (5, 1, 2000, 80, 150, 0), (5, 14, 5180, 282, 0, 0),
         (6, 0, 1580, 289, 40, 0, 4), (6, 1, 1600, 200, 80, 0, 4)]),
    8: ([(100, 312), (150, 312), (200, 312), (300, 264), (380, 240), (700, 648), (760, 648), (820, 648),
         (880, 648), (1260, 384), (1420, 456), (1650, 528), (1700, 528), (1750, 528), (2100, 432),
         (2240, 528), (2280, 528), (3100, 360), (3280, 432), (3320, 432), (3500, 336), (3540, 336),
         (3820, 408), (3870, 408), (4490, 504), (4520, 504), (4950, 336), (5000, 336)],
        [(5, LIFT, 924, 392, 0, 242), (3, DORA, 3520, 317), (4, BUSH, 2200, 485, 17)],
        [(5, 7, 1600, 504, 200, 0), (5, 12, 3250, 330, 100, 0), (5, 6, 700, 619, 0, 0),
         (6, 0, 2170, 505, 150, 0, 5), (6, 1, 2200, 420, 100, 0, 5)]),
    9: ([(60, 264), (100, 264), (160, 216), (300, 192), (330, 192), (400, 264), (510, 216), (620, 264),
         (920, 408), (960, 408), (1000, 408), (1600, 384), (1650, 384), (1700, 384), (1760, 480),
         (1800, 480), (1980, 576), (2620, 456), (2740, 408), (2820, 360), (2850, 360), (2900, 408),
         (3690, 480), (3990, 528), (4130, 576), (4280, 528), (4420, 576), (5450, 288), (5500, 288),
         (5550, 288)],
        [(5, LIFT, 5340, 276, 0, 142), (3, DORA, 2830, 341), (4, BUSH, 1620, 341, 17)],
        [(5, 8, 960, 365, 0, 0), (5, 14, 2600, 402, 0, 0), (5, 3, 4000, 420, 0, 0),
         (6, 10, 1570, 353, 100, 0, 6), (6, 12, 1600, 250, 100, 0, 6)]),
}


def element(e):
    flag, style, x, y = e[:4]
    return struct.pack('>bbhh' + {3: '', 4: 'b', 5: 'hh'}[flag], *e)


def enemy(e):
    flag, kind, x, y, dx, dy = e[:6]
    return struct.pack('>bbhhhh', flag, kind, x, y, dx, dy) + (struct.pack('>b', e[6]) if flag == 6 else b'')


da = [b''] * 21
for stage, first in ((0, 0), (9, 3), (1, 6), (2, 9), (4, 12), (6, 15), (8, 18)):
    bells, elements, enemies = STAGES[stage]
    da[first] = struct.pack('>i', len(bells)) + b''.join(struct.pack('>hh', x, g - 22) for x, g in bells)
    da[first + 1] = struct.pack('>i', len(elements)) + b''.join(element(e) for e in elements)
    da[first + 2] = struct.pack('>i', len(enemies)) + b''.join(enemy(e) for e in enemies)
write('da', pack(da))
print('resources written to', os.path.normpath(OUT))
