/* Stand-in for the native libsm64 engine (version 11): a plain stand-in written for this project
 * that lets the mod's code run. It holds no SM64 code: characters follow plain SM64-like rules on
 * the loaded surfaces, render as a box and play silence. */
#include <math.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* Laid out as the mod's JNA structures in sm64/lib. */
struct SM64Surface { int16_t type, force, terrain; int32_t vertices[3][3]; };
struct SM64MarioInputs {
    float camLookX, camLookZ, stickX, stickY;
    uint8_t buttonA, buttonB, buttonZ;
    float cameraPosition[3];
};
struct SM64MarioState {
    float position[3], velocity[3], faceAngle;
    int16_t health;
    int32_t action;
    uint32_t flags, particleFlags;
    int16_t invincTimer;
};
struct SM64MarioGeometryBuffers { float *position, *normal, *color, *uv; uint16_t numTrianglesUsed; };
struct SM64MarioPose {
    float offset[3];
    int32_t action;
    int16_t angle[3], animID, animYTrans, animFrame, modelState, torsoAngle[3], headAngle[3];
    uint8_t capState, eyeState, handState, wingFlutter, grabPos, punchState;
};
struct SM64ObjectTransform { float position[3], eulerRotation[3]; };
struct SM64SurfaceObject {
    struct SM64ObjectTransform transform;
    uint32_t surfaceCount;
    struct SM64Surface *surfaces;
};
typedef void (*SM64DebugPrintFunctionPtr)(const char *);

/* Action values and their flag bits, as the mod tests them. */
#define ACT_IDLE 0x0C400201u
#define ACT_WALKING 0x04000440u
#define ACT_JUMP 0x03000880u
#define ACT_FREEFALL 0x0100088Cu
#define ACT_PUNCHING 0x00800380u
#define ACT_MOVE_PUNCHING 0x00800457u
#define ACT_JUMP_KICK 0x018008ACu
#define ACT_GROUND_POUND 0x008008A9u
#define ACT_GROUND_POUND_LAND 0x0080023Cu
#define ACT_WATER_IDLE 0x380022C0u
#define ACT_RIDING_SHELL 0x20810446u
#define ACT_RIDING_SHELL_JUMP 0x20810891u
#define ACT_THROWING 0x80000588u
#define ACT_AIR_THROW 0x830008ABu
#define ACT_GROUND_KB 0x00020462u
#define ACT_AIR_KB 0x010218B0u
#define ACT_WATER_KB 0x300232C5u
#define ACT_LAVA_BOOST 0x010208B7u
#define ACT_DEATH 0x00021311u
#define FLAG_AIR 0x800u
#define FLAG_SWIMMING 0x2000u
#define FLAG_RIDING 0x10000u
#define GROUP_MASK 0x1C0u

/* Mario flags: caps and the attack flags. */
#define CAP_VANISH 0x2u
#define CAP_METAL 0x4u
#define CAP_WING 0x8u
#define CAPS (CAP_VANISH | CAP_METAL | CAP_WING)
#define PUNCHING 0x100000u
#define KICKING 0x200000u

/* Sound ids: bank << 28 | id << 16 | priority << 8 | flags. */
#define SND_JUMP 0x24008081
#define SND_LAND 0x04088081
#define SND_PUNCH 0x24018081
#define SND_POUND 0x30098081
#define SND_HURT 0x240A8081
#define SND_SPLASH 0x50308081
#define SND_THROW 0x24068081
#define SND_BURN 0x24138081
#define SND_DEATH 0x24148081

#define MAX_CHARS 64
#define MAX_OBJECTS 256
#define BONES 20
#define NO_FLOOR -11000.0f
#define PI 3.14159265f

typedef struct { float v[3][3], n[3]; int16_t type; } Tri;

typedef struct {
    int used;
    float pos[3], vel[3], fwd, face, peakY;
    uint32_t action, flags, particles;
    int actionArg, actionState, timer, frame;
    int16_t health;
    int hurt, invinc, capTimer, holding, lastA, lastB, lastZ;
    int waterLevel, gasLevel;
    int sounds[16], nsounds;
} Mario;

typedef struct { int used, n; float pos[3]; Tri *tris; } Object;

static Tri *statics;
static int nstatics;
static Object objects[MAX_OBJECTS];
static Mario chars[MAX_CHARS];
static Mario *lastTicked;
static float bones[BONES * 16];
static int nbones;
static int16_t music = -1;
static float sources[64][4]; /* x, y, z and the last sound */
static int globalSound;
static float volume = 1;
static int redive, groundPoundJump;
static const float ZERO3[3];

/* ---- collision ---- */

/* The unit normal of the triangle a, b, c: (b - a) x (c - a), or zero when it has no area. */
static void normal(const float *a, const float *b, const float *c, float n[3]) {
    float u[3], v[3];
    for (int i = 0; i < 3; i++) u[i] = b[i] - a[i], v[i] = c[i] - a[i];
    n[0] = u[1] * v[2] - u[2] * v[1];
    n[1] = u[2] * v[0] - u[0] * v[2];
    n[2] = u[0] * v[1] - u[1] * v[0];
    float len = sqrtf(n[0] * n[0] + n[1] * n[1] + n[2] * n[2]);
    for (int i = 0; i < 3; i++) n[i] = len > 0 ? n[i] / len : 0;
}

static void make_tri(Tri *t, const struct SM64Surface *s) {
    for (int i = 0; i < 9; i++) t->v[i / 3][i % 3] = (float) s->vertices[i / 3][i % 3];
    normal(t->v[0], t->v[1], t->v[2], t->n);
    t->type = s->type;
}

/* List k of triangles: 0 the static surfaces, then each surface object's, moved by off. */
static int tri_list(int k, const Tri **tris, const float **off) {
    if (k == 0) { *tris = statics; *off = ZERO3; return nstatics; }
    *tris = objects[k - 1].tris;
    *off = objects[k - 1].pos;
    return objects[k - 1].used ? objects[k - 1].n : 0;
}

/* Whether (p, q) lies in the 2D triangle given by axes i and j of the three corners. */
static int inside(const Tri *t, const float *off, int i, int j, float p, float q) {
    int neg = 0, pos = 0;
    for (int e = 0; e < 3; e++) {
        const float *a = t->v[e], *b = t->v[(e + 1) % 3];
        float d = (b[i] - a[i]) * (q - (a[j] + off[j])) - (b[j] - a[j]) * (p - (a[i] + off[i]));
        if (d < 0) neg = 1;
        if (d > 0) pos = 1;
    }
    return !(neg && pos);
}

/* Height of the plane of t at (x, z). */
static float plane_y(const Tri *t, const float *off, float x, float z) {
    const float *a = t->v[0];
    return a[1] + off[1] - (t->n[0] * (x - a[0] - off[0]) + t->n[2] * (z - a[2] - off[2])) / t->n[1];
}

/* Highest floor at or below y (up > 0), or lowest ceiling at or above y (up < 0). */
static float find_surface(float x, float y, float z, int up, int16_t *type) {
    float best = up > 0 ? NO_FLOOR : 1e9f;
    for (int k = 0; k <= MAX_OBJECTS; k++) {
        const Tri *ts;
        const float *off;
        int n = tri_list(k, &ts, &off);
        for (int i = 0; i < n; i++) {
            const Tri *t = &ts[i];
            if ((up > 0 ? t->n[1] <= 0.01f : t->n[1] >= -0.01f) || !inside(t, off, 0, 2, x, z)) continue;
            float h = plane_y(t, off, x, z);
            if (up > 0 ? h <= y && h > best : h >= y && h < best) {
                best = h;
                if (type) *type = t->type;
            }
        }
    }
    return best;
}

/* Pushes pos out of the walls near it, checked at a height above the feet. */
static void push_walls(Mario *m, float height, float radius) {
    float p[3] = { m->pos[0], m->pos[1] + height, m->pos[2] };
    for (int k = 0; k <= MAX_OBJECTS; k++) {
        const Tri *ts;
        const float *off;
        int n = tri_list(k, &ts, &off);
        for (int i = 0; i < n; i++) {
            const Tri *t = &ts[i];
            if (fabsf(t->n[1]) > 0.01f || (t->type == 123 && (m->flags & CAP_VANISH))) continue;
            const float *a = t->v[0];
            float d = t->n[0] * (p[0] - a[0] - off[0]) + t->n[2] * (p[2] - a[2] - off[2]);
            if (d <= -radius || d >= radius) continue;
            int axis = fabsf(t->n[0]) > fabsf(t->n[2]) ? 2 : 0;
            if (!inside(t, off, axis, 1, p[axis], p[1])) continue;
            p[0] += t->n[0] * (radius - d);
            p[2] += t->n[2] * (radius - d);
        }
    }
    m->pos[0] = p[0];
    m->pos[2] = p[2];
}

/* ---- characters ---- */

static Mario *get(int id) {
    return id >= 0 && id < MAX_CHARS && chars[id].used ? &chars[id] : NULL;
}

/* The character with this id, or return (ret) from the caller. */
#define CHAR_OR(ret) Mario *m = get(id); if (!m) return ret

static void sound(Mario *m, int id) {
    if (m->nsounds < 16) m->sounds[m->nsounds++] = id;
}

static void set_action(Mario *m, uint32_t action) {
    m->action = action;
    m->timer = 0;
    m->actionArg = m->actionState = 0;
    m->flags &= ~(PUNCHING | KICKING);
}

/* Takes health; what SM64 takes by itself (self) is reported by set_health. */
static void hurt(Mario *m, int units, int self) {
    int h = m->health - units;
    m->health = (int16_t) (h < 0xFF ? 0xFF : h);
    if (self) m->hurt += units;
}

static void turn_to(Mario *m, float yaw, float step) {
    float d = remainderf(yaw - m->face, 2 * PI);
    m->face = remainderf(m->face + (d > step ? step : d < -step ? -step : d), 2 * PI);
}

static float approach(float v, float target, float up, float down) {
    return v < target ? fminf(v + up, target) : fmaxf(v - down, target);
}

static void set_fwd_vel(Mario *m) {
    m->vel[0] = m->fwd * sinf(m->face);
    m->vel[2] = m->fwd * cosf(m->face);
}

static void jump(Mario *m, uint32_t action, float vy) {
    set_action(m, action);
    m->vel[1] = vy;
    m->peakY = m->pos[1];
    sound(m, SND_JUMP);
}

/* Lands on lava: burnt and thrown up. */
static void lava_boost(Mario *m) {
    set_action(m, ACT_LAVA_BOOST);
    m->vel[1] = 84;
    m->peakY = m->pos[1];
    hurt(m, 0x300, 1);
    sound(m, SND_BURN);
}

/* Walks along vel on the floor; returns 1 when he walked off an edge. */
static int ground_move(Mario *m) {
    float x = m->pos[0], z = m->pos[2];
    m->pos[0] += m->vel[0];
    m->pos[2] += m->vel[2];
    push_walls(m, 30, 50);
    push_walls(m, 60, 50);
    int16_t type = 0;
    float floor = find_surface(m->pos[0], m->pos[1] + 78, m->pos[2], 1, &type);
    if (floor == NO_FLOOR) {
        /* Out of bounds: he stays where he was. */
        m->pos[0] = x;
        m->pos[2] = z;
        m->fwd = 0;
        return 0;
    }
    m->vel[1] = 0;
    if (floor < m->pos[1] - 100) {
        set_action(m, m->action & FLAG_RIDING ? ACT_RIDING_SHELL_JUMP : ACT_FREEFALL);
        m->peakY = m->pos[1];
        return 1;
    }
    m->pos[1] = floor;
    if (type == 1) lava_boost(m);
    return 0;
}

/* Moves through the air with vel; returns 1 on landing (the action is left to the caller). */
static int air_move(Mario *m, int gravity) {
    if (gravity) m->vel[1] = fmaxf(m->vel[1] - 4, -75);
    for (int i = 0; i < 3; i++) m->pos[i] += m->vel[i];
    push_walls(m, 30, 50);
    push_walls(m, 60, 50);
    float ceil = find_surface(m->pos[0], m->pos[1], m->pos[2], -1, NULL);
    if (m->vel[1] > 0 && m->pos[1] + 160 > ceil) {
        m->pos[1] = ceil - 160;
        m->vel[1] = 0;
    }
    if (m->pos[1] > m->peakY) m->peakY = m->pos[1];
    int16_t type = 0;
    float floor = find_surface(m->pos[0], m->pos[1] + 78, m->pos[2], 1, &type);
    if (m->vel[1] > 0 || floor == NO_FLOOR || m->pos[1] > floor) return 0;
    m->pos[1] = floor;
    m->vel[1] = 0;
    if (type == 1) {
        lava_boost(m);
        return 0;
    }
    return 1;
}

static void land(Mario *m) {
    uint32_t was = m->action;
    if (was == ACT_GROUND_POUND) {
        set_action(m, ACT_GROUND_POUND_LAND);
        m->fwd = 0;
        sound(m, SND_POUND);
        m->particles |= 0x4;
        return;
    }
    /* Falls of more than 1150 units hurt, unless metal or the fall started from lava. */
    if (m->peakY - m->pos[1] > 1150 && !(m->flags & CAP_METAL) && was != ACT_LAVA_BOOST) hurt(m, 0x300, 1);
    sound(m, SND_LAND);
    m->particles |= 0x1;
    set_action(m, was & FLAG_RIDING ? ACT_RIDING_SHELL : m->fwd > 0 ? ACT_WALKING : ACT_IDLE);
}

static void ground_step(Mario *m, int pressA, int pressB, float mag, float yaw) {
    if (pressA) {
        jump(m, ACT_JUMP, 42 + m->fwd * 0.25f);
        return;
    }
    if (pressB) {
        set_action(m, m->holding ? ACT_THROWING : m->fwd > 8 ? ACT_MOVE_PUNCHING : ACT_PUNCHING);
        if (m->holding) m->holding = 0;
        sound(m, m->action == ACT_THROWING ? SND_THROW : SND_PUNCH);
        return;
    }
    if (mag > 0) turn_to(m, yaw, m->fwd < 8 ? PI : 0.4f);
    m->fwd = approach(m->fwd, mag * 32, 2, 4);
    if (m->fwd > 0 || mag > 0) {
        if (m->action != ACT_WALKING) set_action(m, ACT_WALKING);
    } else if (m->action == ACT_WALKING) {
        set_action(m, ACT_IDLE);
    }
    set_fwd_vel(m);
    ground_move(m);
}

static void air_step(Mario *m, int pressB, int pressZ, float mag, float yaw) {
    uint32_t a = m->action;
    int plain = a == ACT_JUMP || a == ACT_FREEFALL || a == ACT_JUMP_KICK;
    if (pressB && m->holding) {
        set_action(m, ACT_AIR_THROW);
        m->holding = 0;
        sound(m, SND_THROW);
    } else if (pressB && plain && a != ACT_JUMP_KICK) {
        set_action(m, ACT_JUMP_KICK);
        sound(m, SND_PUNCH);
    } else if (pressZ && plain) {
        set_action(m, ACT_GROUND_POUND);
        m->fwd = 0;
    }
    if (m->action == ACT_JUMP_KICK && m->timer < 8) m->flags |= KICKING;
    else m->flags &= ~KICKING;
    if (m->action == ACT_GROUND_POUND) {
        /* A short spin in place, then straight down. */
        m->vel[0] = m->vel[2] = 0;
        if (m->timer < 10) m->vel[1] = 0;
        else if (m->timer == 10) m->vel[1] = -50;
        if (air_move(m, m->timer > 10)) land(m);
        return;
    }
    if (mag > 0) m->fwd = approach(m->fwd, mag * 32 * cosf(yaw - m->face), 1.5f, 1.5f);
    set_fwd_vel(m);
    if (air_move(m, 1)) land(m);
}

static void water_step(Mario *m, const struct SM64MarioInputs *in, float mag, float yaw) {
    float surface = (float) m->waterLevel - 80;
    if (m->pos[1] > surface + 40) {
        /* The water is gone. */
        set_action(m, ACT_FREEFALL);
        m->peakY = m->pos[1];
        return;
    }
    if (!(m->action & FLAG_SWIMMING)) {
        set_action(m, ACT_WATER_IDLE);
        m->vel[1] *= 0.25f;
        m->fwd *= 0.5f;
        sound(m, SND_SPLASH);
        m->particles |= 0x40;
    }
    if (mag > 0) turn_to(m, yaw, 0.2f);
    m->fwd = approach(m->fwd, mag * 16, 1, 1);
    if (m->action == ACT_WATER_KB) m->fwd = 0, m->vel[0] *= 0.9f, m->vel[2] *= 0.9f;
    else set_fwd_vel(m);
    /* A swims up; otherwise he sinks slowly. */
    m->vel[1] = m->vel[1] * 0.9f + (in->buttonA ? 1.5f : -0.3f);
    for (int i = 0; i < 3; i++) m->pos[i] += m->vel[i];
    push_walls(m, 30, 50);
    float floor = find_surface(m->pos[0], m->pos[1] + 78, m->pos[2], 1, NULL);
    if (m->pos[1] < floor) {
        m->pos[1] = floor;
        m->vel[1] = fmaxf(m->vel[1], 0);
    }
    if (m->pos[1] >= surface) {
        m->pos[1] = surface;
        m->vel[1] = fminf(m->vel[1], 0);
        if (in->buttonA && !m->lastA) jump(m, ACT_JUMP, 42);
    }
    if (floor > m->waterLevel - 100 && m->pos[1] <= floor + 1 && m->action & FLAG_SWIMMING) {
        /* Walked out onto the shore. */
        set_action(m, ACT_IDLE);
        m->pos[1] = floor;
    }
    m->peakY = m->pos[1];
}

static void riding_step(Mario *m, int pressA, float mag, float yaw) {
    if (m->action & FLAG_AIR) {
        if (mag > 0) turn_to(m, yaw, 0.1f);
        set_fwd_vel(m);
        if (air_move(m, 1)) land(m);
        return;
    }
    if (pressA) {
        jump(m, ACT_RIDING_SHELL_JUMP, 42 + m->fwd * 0.25f);
        return;
    }
    if (mag > 0) turn_to(m, yaw, 0.15f);
    m->fwd = approach(m->fwd, mag * 48, 2, 1);
    set_fwd_vel(m);
    ground_move(m);
}

static void knockback_step(Mario *m) {
    m->vel[0] *= 0.9f;
    m->vel[2] *= 0.9f;
    if (m->action == ACT_AIR_KB) {
        if (air_move(m, 1)) {
            set_action(m, ACT_GROUND_KB);
            sound(m, SND_LAND);
        }
    } else if (ground_move(m) == 0 && m->timer >= 20) {
        set_action(m, ACT_IDLE);
    }
}

/* Punches, the ground pound landing and throws: a few frames, then idle. */
static void timed_step(Mario *m, int pressA) {
    uint32_t a = m->action;
    if (a == ACT_GROUND_POUND_LAND && pressA && groundPoundJump) {
        jump(m, ACT_JUMP, 52);
        return;
    }
    if (a == ACT_PUNCHING || a == ACT_MOVE_PUNCHING) {
        if (m->timer >= 1 && m->timer <= 8) m->flags |= PUNCHING;
        else m->flags &= ~PUNCHING;
    }
    m->fwd = approach(m->fwd, 0, 0, a == ACT_MOVE_PUNCHING ? 1 : 3);
    set_fwd_vel(m);
    if (ground_move(m) == 0 && m->timer >= (a == ACT_THROWING ? 8 : 10)) set_action(m, ACT_IDLE);
}

/* ---- rendering: a box facing his way, and a skeleton of bones ---- */

/* Bone positions in Mario's frame (right, up, forward), in the SM64 bone order. */
static const int8_t BONE_AT[BONES][3] = {
    {0, 0, 0}, {0, 50, 0}, {0, 75, 0}, {0, 115, 0},
    {-25, 100, 0}, {-30, 95, 0}, {-35, 75, 0}, {-35, 55, 0},
    {25, 100, 0}, {30, 95, 0}, {35, 75, 0}, {35, 55, 0},
    {-15, 50, 0}, {-15, 45, 0}, {-15, 25, 0}, {-15, 5, 5},
    {15, 50, 0}, {15, 45, 0}, {15, 25, 0}, {15, 5, 5},
};
static const int8_t QUADS[6][4] = {
    {0, 2, 6, 4}, {1, 5, 7, 3}, {0, 4, 5, 1}, {2, 3, 7, 6}, {0, 1, 3, 2}, {4, 6, 7, 5},
};

static void render(const float at[3], float yaw, uint32_t flags, struct SM64MarioGeometryBuffers *b) {
    float s = sinf(yaw), c = cosf(yaw);
    /* Mario's right, up and forward in world space. */
    const float ax[3][3] = { {-c, 0, s}, {0, 1, 0}, {s, 0, c} };
    float v[11][3];
    static const float nose[3][3] = { {-10, 110, 25}, {10, 110, 25}, {0, 100, 45} };
    for (int i = 0; i < 11; i++) {
        float l[3] = { i & 1 ? 35 : -35, i & 2 ? 150 : 0, i & 4 ? 25 : -25 };
        if (i >= 8) memcpy(l, nose[i - 8], sizeof l);
        for (int k = 0; k < 3; k++) v[i][k] = at[k] + l[0] * ax[0][k] + l[1] * ax[1][k] + l[2] * ax[2][k];
    }
    int tri = 0;
    for (int q = 0; q <= 12 && b; q++) {
        int idx[3];
        if (q == 12) idx[0] = 8, idx[1] = 9, idx[2] = 10;
        else idx[0] = QUADS[q / 2][0], idx[1] = QUADS[q / 2][q % 2 + 1], idx[2] = QUADS[q / 2][q % 2 + 2];
        /* The normal is turned to point away from the box's middle. */
        float n[3], out = 0;
        normal(v[idx[0]], v[idx[1]], v[idx[2]], n);
        for (int k = 0; k < 3; k++) out += n[k] * (v[idx[0]][k] - at[k] - (k == 1 ? 75 : 0));
        for (int j = 0; j < 3; j++) {
            int o = (tri * 3 + j) * 3, p = idx[j];
            int top = p >= 8 ? 2 : (p & 2) != 0;
            const float color[3][3] = { {0, 0, 1}, {1, 0, 0}, {1, 0.8f, 0.6f} };
            for (int k = 0; k < 3; k++) {
                b->position[o + k] = v[p][k];
                b->normal[o + k] = out < 0 ? -n[k] : n[k];
                b->color[o + k] = color[top][k];
            }
            /* Metal triangles sample the metal strip; the others are untextured (1, 1). */
            b->uv[(tri * 3 + j) * 2] = flags & CAP_METAL ? 0.05f : 1;
            b->uv[(tri * 3 + j) * 2 + 1] = flags & CAP_METAL ? 0.5f : 1;
        }
        tri++;
    }
    if (b) b->numTrianglesUsed = (uint16_t) tri;
    for (int i = 0; i < BONES; i++) {
        float *m = &bones[i * 16];
        memset(m, 0, 16 * sizeof(float));
        for (int k = 0; k < 3; k++) {
            m[k] = ax[0][k];
            m[4 + k] = ax[1][k];
            m[8 + k] = ax[2][k];
            m[12 + k] = at[k] + BONE_AT[i][0] * ax[0][k] + BONE_AT[i][1] * ax[1][k] + BONE_AT[i][2] * ax[2][k];
        }
        m[15] = 1;
    }
    nbones = BONES;
}

/* ---- the API ---- */

void sm64_global_init(const uint8_t *rom, uint8_t *outTexture, SM64DebugPrintFunctionPtr debugPrint) {
    /* The texture is grown from a hash of the ROM header (its first 64 bytes). */
    uint32_t seed = 2166136261u;
    for (int i = 0; i < 64; i++) seed = (seed ^ rom[i]) * 16777619u;
    for (int y = 0; y < 64; y++) {
        for (int x = 0; x < 704; x++) {
            uint32_t h = seed ^ (uint32_t) (x / 8) * 0x9E3779B1u ^ (uint32_t) (y / 8) * 0x85EBCA77u;
            h ^= h >> 15;
            h *= 0x2C1B3C6Du;
            h ^= h >> 12;
            uint8_t *p = &outTexture[(y * 704 + x) * 4];
            for (int k = 0; k < 3; k++) p[k] = (uint8_t) (h >> k * 8);
            p[3] = h >> 31 ? 255 : 0;
        }
    }
    char msg[96];
    snprintf(msg, sizeof msg, "libsm64 stand-in v11 ready, ROM header hash %08x", seed);
    if (debugPrint) debugPrint(msg);
}

void sm64_global_terminate(void) {
    free(statics);
    statics = NULL;
    nstatics = 0;
    for (int i = 0; i < MAX_OBJECTS; i++) free(objects[i].tris);
    memset(objects, 0, sizeof objects);
    memset(chars, 0, sizeof chars);
    lastTicked = NULL;
    nbones = 0;
    music = -1;
}

int sm64_get_version(void) { return 11; }

void sm64_static_surfaces_load(const struct SM64Surface *surfaces, uint32_t numSurfaces) {
    free(statics);
    statics = malloc((numSurfaces ? numSurfaces : 1) * sizeof(Tri));
    nstatics = statics ? (int) numSurfaces : 0;
    for (int i = 0; i < nstatics; i++) make_tri(&statics[i], &surfaces[i]);
}

static int new_char(void) {
    for (int i = 0; i < MAX_CHARS; i++) {
        if (chars[i].used) continue;
        Mario *m = &chars[i];
        memset(m, 0, sizeof *m);
        m->used = 1;
        m->health = 0x880;
        m->action = ACT_IDLE;
        m->waterLevel = m->gasLevel = -10000000;
        return i;
    }
    return -1;
}

int32_t sm64_mChar_create(float x, float y, float z) {
    /* Refused with no floor under the spawn point. */
    float floor = find_surface(x, y + 78, z, 1, NULL);
    if (floor == NO_FLOOR) return -1;
    int id = new_char();
    if (id < 0) return -1;
    Mario *m = &chars[id];
    m->pos[0] = x;
    m->pos[1] = m->peakY = y;
    m->pos[2] = z;
    if (floor < y - 100) m->action = ACT_FREEFALL;
    else m->pos[1] = floor;
    return id;
}

int32_t sm64_mChar_create_puppet(void) { return new_char(); }

void sm64_mChar_get_pose(int32_t id, struct SM64MarioPose *out) {
    CHAR_OR();
    memset(out, 0, sizeof *out);
    out->action = (int32_t) m->action;
    out->angle[1] = (int16_t) (int32_t) (m->face * 32768 / PI);
    out->animID = (int16_t) ((m->action & GROUP_MASK) >> 6);
    out->animFrame = (int16_t) m->timer;
    out->modelState = (int16_t) ((m->flags & CAP_VANISH ? 0x100 : 0) | (m->flags & CAP_METAL ? 0x200 : 0));
    out->capState = (uint8_t) ((m->flags & CAPS) >> 1);
    out->eyeState = m->frame % 90 < 3 ? 2 : 1;
    out->handState = m->holding ? 2 : m->flags & PUNCHING ? 1 : 0;
    out->wingFlutter = (m->flags & CAP_WING) && (m->action & FLAG_AIR);
    out->grabPos = (uint8_t) m->holding;
    out->punchState = m->flags & PUNCHING ? (uint8_t) m->timer : 0;
}

void sm64_mChar_render_pose(int32_t id, const struct SM64MarioPose *pose, int32_t angleOn,
        struct SM64MarioGeometryBuffers *buf) {
    /* The box is drawn at the pose's offset, turned by its yaw; angleOn is not used. */
    (void) angleOn;
    if (!get(id)) return;
    uint32_t flags = pose->modelState & 0x200 ? CAP_METAL : 0;
    render(pose->offset, pose->angle[1] * PI / 32768, flags, buf);
}

/* The mod passes an array of 32 bones of 16 floats and 32. */
int32_t sm64_last_render_bones(float *out, int32_t maxBones) {
    int n = nbones < maxBones ? nbones : maxBones;
    if (n > 0) memcpy(out, bones, (size_t) n * 16 * sizeof(float));
    return n;
}

int32_t sm64_mChar_last_tick_sounds(int32_t *out, int32_t maxEntries) {
    if (!lastTicked) return 0;
    int n = lastTicked->nsounds < maxEntries ? lastTicked->nsounds : maxEntries;
    for (int i = 0; i < n; i++) out[i] = lastTicked->sounds[i];
    return n;
}

void sm64_mChar_tick(int32_t id, const struct SM64MarioInputs *in, struct SM64MarioState *out,
        struct SM64MarioGeometryBuffers *buf) {
    CHAR_OR();
    lastTicked = m;
    m->nsounds = 0;
    m->particles = 0;
    m->frame++;
    m->timer++;
    int pressA = in->buttonA && !m->lastA, pressB = in->buttonB && !m->lastB, pressZ = in->buttonZ && !m->lastZ;
    /* The stick turned by the camera: camLook points back at the camera, so stick forward is
     * against it, and stick X runs to the camera's left. */
    float len = sqrtf(in->camLookX * in->camLookX + in->camLookZ * in->camLookZ);
    float cx = len > 0 ? in->camLookX / len : 0, cz = len > 0 ? in->camLookZ / len : 1;
    float dx = -in->stickY * cx - in->stickX * cz, dz = -in->stickY * cz + in->stickX * cx;
    /* Not clamped: a stick scaled past 1 runs faster. */
    float mag = sqrtf(dx * dx + dz * dz), yaw = atan2f(dx, dz);
    if (mag < 0.05f) mag = 0;

    if (m->capTimer > 0 && --m->capTimer == 0) m->flags &= ~CAPS;
    if (m->invinc > 0) m->invinc--;
    if (m->pos[1] + 100 < m->gasLevel) hurt(m, 4, 1);
    if (m->health < 0x100 && m->action != ACT_DEATH) {
        set_action(m, ACT_DEATH);
        m->holding = 0;
        sound(m, SND_DEATH);
    }

    uint32_t a = m->action;
    int underwater = m->pos[1] < m->waterLevel - 100 && !(m->flags & CAP_METAL);
    if (a == ACT_DEATH) {
        m->vel[0] = m->vel[1] = m->vel[2] = m->fwd = 0;
    } else if (a & FLAG_RIDING) {
        riding_step(m, pressA, mag, yaw);
    } else if (underwater || (a & FLAG_SWIMMING)) {
        if (a == ACT_WATER_KB && m->timer >= 20) set_action(m, ACT_WATER_IDLE);
        water_step(m, in, mag, yaw);
    } else if (a == ACT_GROUND_KB || a == ACT_AIR_KB) {
        knockback_step(m);
    } else if (a & FLAG_AIR) {
        air_step(m, pressB, pressZ, mag, yaw);
    } else if (a == ACT_PUNCHING || a == ACT_MOVE_PUNCHING || a == ACT_GROUND_POUND_LAND || a == ACT_THROWING) {
        timed_step(m, pressA);
    } else if ((a & GROUP_MASK) >= 0x100) {
        /* Cutscenes and automatic actions hold him still; cutscenes end after two seconds. */
        m->vel[0] = m->vel[1] = m->vel[2] = m->fwd = 0;
        if ((a & GROUP_MASK) == 0x100 && m->timer > 60) set_action(m, ACT_IDLE);
    } else {
        ground_step(m, pressA, pressB, mag, yaw);
    }
    m->lastA = in->buttonA;
    m->lastB = in->buttonB;
    m->lastZ = in->buttonZ;

    memcpy(out->position, m->pos, sizeof m->pos);
    memcpy(out->velocity, m->vel, sizeof m->vel);
    out->faceAngle = m->face;
    out->health = m->health;
    out->action = (int32_t) m->action;
    out->flags = m->flags;
    out->particleFlags = m->particles;
    out->invincTimer = (int16_t) m->invinc;
    render(m->pos, m->face, m->flags, buf);
}

void sm64_mChar_delete(int32_t id) {
    CHAR_OR();
    if (lastTicked == m) lastTicked = NULL;
    m->used = 0;
}

void sm64_mChar_teleport(int32_t id, float x, float y, float z) {
    CHAR_OR();
    m->pos[0] = x;
    m->pos[1] = m->peakY = y;
    m->pos[2] = z;
}

void sm64_mChar_set_velocity(int32_t id, float vx, float vy, float vz) {
    CHAR_OR();
    m->vel[0] = vx;
    m->vel[1] = vy;
    m->vel[2] = vz;
    m->fwd = vx * sinf(m->face) + vz * cosf(m->face);
}

/* Sets health and returns what SM64 took by itself (falls, lava, gas) since the last call. */
int32_t sm64_mChar_set_health(int32_t id, int16_t health) {
    CHAR_OR(0);
    int hurtSince = m->hurt;
    m->hurt = 0;
    m->health = health;
    if (health >= 0x100 && m->action == ACT_DEATH) set_action(m, ACT_IDLE);
    return hurtSince;
}

/* Cap flags into the state flags, for that many frames (0: until the next call). */
void sm64_mChar_set_caps(int32_t id, int32_t capType, int32_t frames) {
    CHAR_OR();
    m->flags = (m->flags & ~CAPS) | ((uint32_t) capType & CAPS);
    m->capTimer = frames;
}

void sm64_mChar_knockback(int32_t id, int32_t damage, int32_t knockback, float sourceX, float sourceY, float sourceZ) {
    CHAR_OR();
    (void) sourceY;
    hurt(m, damage * 0x100, 0);
    /* Away from the source, or backwards without one; hard hits throw him up. */
    float dx = knockback ? m->pos[0] - sourceX : 0, dz = knockback ? m->pos[2] - sourceZ : 0;
    float len = sqrtf(dx * dx + dz * dz), speed = 16 + 8 * (damage < 3 ? damage : 3);
    if (len < 1) dx = -sinf(m->face), dz = -cosf(m->face), len = 1;
    int water = m->action & FLAG_SWIMMING, air = (m->action & FLAG_AIR) || damage >= 3;
    set_action(m, water ? ACT_WATER_KB : air ? ACT_AIR_KB : ACT_GROUND_KB);
    m->face = atan2f(-dx, -dz);
    m->vel[0] = dx / len * speed;
    m->vel[1] = air && !water ? 30 : 0;
    m->vel[2] = dz / len * speed;
    m->fwd = 0;
    m->peakY = m->pos[1];
    m->invinc = 30;
    m->holding = 0;
    sound(m, SND_HURT);
}

/* Whether his hands are free to grab or ride. */
static int free_hands(Mario *m) {
    return !m->holding && !(m->action & (FLAG_RIDING | FLAG_SWIMMING)) && m->action != ACT_DEATH;
}

int32_t sm64_mChar_grab(int32_t id) {
    CHAR_OR(0);
    if (!free_hands(m)) return 0;
    return m->holding = 1;
}

int32_t sm64_mChar_is_holding(int32_t id) { CHAR_OR(0); return m->holding; }

void sm64_mChar_drop(int32_t id) { CHAR_OR(); m->holding = 0; }

int32_t sm64_mChar_ride_shell(int32_t id) {
    CHAR_OR(0);
    if (!free_hands(m)) return 0;
    set_action(m, m->action & FLAG_AIR ? ACT_RIDING_SHELL_JUMP : ACT_RIDING_SHELL);
    return 1;
}

int32_t sm64_mChar_is_riding(int32_t id) { CHAR_OR(0); return (m->action & FLAG_RIDING) != 0; }

void sm64_mChar_set_state(int32_t id, uint32_t flags) { CHAR_OR(); m->flags = flags; }

void sm64_mChar_set_action_with_arg(int32_t id, uint32_t action, uint32_t arg) {
    CHAR_OR();
    set_action(m, action);
    m->actionArg = (int) arg;
    if (action & FLAG_AIR) m->peakY = m->pos[1];
}

void sm64_mChar_set_action(int32_t id, uint32_t action) {
    sm64_mChar_set_action_with_arg(id, action, 0);
}

void sm64_mChar_set_action_state(int32_t id, int16_t state) { CHAR_OR(); m->actionState = state; }

void sm64_mChar_set_water_level(int32_t id, int32_t level) { CHAR_OR(); m->waterLevel = level; }

void sm64_mChar_set_gas_level(int32_t id, int32_t level) { CHAR_OR(); m->gasLevel = level; }

/* The angle is in radians. */
void sm64_mChar_set_angle(int32_t id, float angle) {
    CHAR_OR();
    m->face = remainderf(angle, 2 * PI);
}

int32_t sm64_surface_object_create(const struct SM64SurfaceObject *obj) {
    for (int i = 0; i < MAX_OBJECTS; i++) {
        Object *o = &objects[i];
        if (o->used) continue;
        o->tris = malloc((obj->surfaceCount ? obj->surfaceCount : 1) * sizeof(Tri));
        if (!o->tris) return -1;
        o->n = (int) obj->surfaceCount;
        for (int k = 0; k < o->n; k++) make_tri(&o->tris[k], &obj->surfaces[k]);
        memcpy(o->pos, obj->transform.position, sizeof o->pos);
        o->used = 1;
        return i;
    }
    return -1;
}

void sm64_surface_object_move(int32_t id, const struct SM64ObjectTransform *transform) {
    if (id >= 0 && id < MAX_OBJECTS && objects[id].used) memcpy(objects[id].pos, transform->position, 12);
}

void sm64_surface_object_delete(int32_t id) {
    if (id < 0 || id >= MAX_OBJECTS || !objects[id].used) return;
    free(objects[id].tris);
    memset(&objects[id], 0, sizeof objects[id]);
}

/* ---- audio: silence, the music id and the sound sources remembered ---- */

/* Writes one 30 Hz frame of stereo silence (more to catch up), at most AUDIO_BUFFER_SAMPLES shorts. */
int32_t sm64_audio_tick(uint32_t prevSamples, uint32_t wantedSamples, int16_t *out) {
    uint32_t n = 32000 / 30 + 1;
    if (prevSamples + n < wantedSamples) n = wantedSamples - prevSamples;
    if (n > 2176 / 2) n = 2176 / 2;
    memset(out, 0, n * 2 * sizeof(int16_t));
    return (int32_t) n;
}

void sm64_seq_player_play_sequence(uint8_t player, uint8_t seqId, uint16_t delayFrames) {
    (void) delayFrames;
    if (player == 0) music = seqId;
}

void sm64_play_music(uint8_t player, uint16_t seqArgs, uint16_t fadeFrames) {
    (void) fadeFrames;
    if (player == 0) music = (int16_t) (seqArgs & 0xFF);
}

void sm64_stop_background_music(uint16_t seqId) {
    if (music == (seqId & 0xFF)) music = -1;
}

void sm64_fadeout_background_music(uint16_t seqId, uint16_t fadeFrames) {
    (void) fadeFrames;
    sm64_stop_background_music(seqId);
}

int16_t sm64_get_current_background_music(void) { return music; }

void sm64_sound_source_move(int32_t slot, float x, float y, float z) {
    if (slot < 0 || slot >= 64) return;
    sources[slot][0] = x;
    sources[slot][1] = y;
    sources[slot][2] = z;
}

void sm64_sound_source_play(int32_t slot, int32_t sound) {
    if (slot >= 0 && slot < 64) sources[slot][3] = (float) sound;
}

void sm64_play_sound_global(int32_t sound) { globalSound = sound; }

int32_t sm64_set_volume(float v) {
    volume = v < 0 ? 0 : v > 1 ? 1 : v;
    return 1;
}

void sm64_set_redive(uint8_t enabled) { redive = enabled; }

void sm64_set_ground_pound_jump(uint8_t enabled) { groundPoundJump = enabled; }
