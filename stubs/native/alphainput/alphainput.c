/*
 * Stand-in for the native XT9 text input engine behind AlphaInputWrapper.java
 * (libAlphaInputWrapper.so), which can't be had here. A plain engine written from the callers of
 * AlphaInputWrapper (AlphaInputEngine, LdbManager, XmlKdbCache), not the vendor's engine:
 *  - keys from taps through the key geometry sent with setKdb (nearest key; in regional mode the
 *    keys next to a tap count as cheaper substitutions), from processKey, or from a trace;
 *  - the composing word, and candidates through ET9Callbacks.onCandidateUpdated: the typed word
 *    first, then completions and corrections (edit distance) from the language database and the
 *    user words, the best correction active when auto-correction is set and the word is unknown,
 *    case from the shift state at the word's start;
 *  - auto-cap from ET9Callbacks.requestAutoCapContext (sentence start gives shift);
 *  - user words (the DLM) added, removed, learned after approval, exported, imported and kept in
 *    the file whose descriptor setDlm gets;
 *  - spell checking with suggestions;
 *  - the language database read from the descriptor and offset that LdbManager locates: a 59-byte
 *    header (text starting with LDB_MAGIC, the language id little-endian at bytes 57-58), then
 *    UTF-8 words one a line, most frequent first (src/main/assets/xt9/<language>.ldb).
 * Text is handled as UTF-16 code units, as Java holds it.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define MAX_INPUT 64
#define MAX_CANDS 8
#define MAX_REGION 8
#define LDB_HEADER 59
#define USER_RANK 50
#define AUTOCAP_CONTEXT 32
#define MAX_PATH 256
static const char LDB_MAGIC[] = "XT9 stand-in LDB";
static const char DLM_MAGIC[] = "XT9 stand-in DLM\n";

typedef struct { jchar *s; jchar *low; int len; int rank; } Word;
typedef struct { Word *w; int n, cap; } WordList;
typedef struct { float x0, y0, x1, y1; jchar c; } Key;
typedef struct { jchar s[MAX_INPUT + 1]; int len; int dist; int rank; int kind; } Cand;

enum { KIND_TYPED, KIND_CASE, KIND_CORRECTION, KIND_COMPLETION };

static jobject g_cb;
static jclass g_candidateClass, g_listClass, g_refClass, g_scClass;
static jmethodID g_onCandidateUpdated, g_requestApproval, g_requestExpired, g_requestAutoCapContext;
static jmethodID g_candidateInit, g_listInit, g_listAdd, g_refInit, g_scInit;
static jfieldID g_refValue, g_scOffset, g_scLength, g_scSuggestions, g_fdField;

static WordList g_ldb, g_user;
static Key *g_keys;
static int g_nkeys;
static float g_keyW = 1;
static int g_regional, g_autoCorrect;
static int g_dlmFd = -1;

/* the word being composed: its code units, per position the keys a tap could mean */
static jchar g_word[MAX_INPUT];
static jchar g_region[MAX_INPUT][MAX_REGION];
static int g_nregion[MAX_INPUT];
static int g_wordLen, g_wordShift, g_shift;
static Cand g_trace[MAX_CANDS];
static int g_ntrace = -1; /* -1: no trace; else the traced candidates */
static Cand g_last[MAX_CANDS];
static int g_nlast, g_lastActive;
static jchar g_pending[MAX_INPUT + 1];
static int g_pendingLen, g_pendingId;

/* ---------- text ---------- */

static jchar lowerc(jchar c) {
    if (c < 0x80) return (c >= 'A' && c <= 'Z') ? c + 32 : c;
    if (c >= 0xC0 && c <= 0xDE && c != 0xD7) return c + 32;
    if (c == 0x178) return 0xFF;
    if (((c >= 0x100 && c <= 0x12F) || (c >= 0x132 && c <= 0x137) || (c >= 0x14A && c <= 0x177)) && !(c & 1)) return c + 1;
    if (((c >= 0x139 && c <= 0x148) || (c >= 0x179 && c <= 0x17E)) && (c & 1)) return c + 1;
    if (c >= 0x391 && c <= 0x3AB && c != 0x3A2) return c + 32;
    if (c >= 0x410 && c <= 0x42F) return c + 32;
    if (c >= 0x400 && c <= 0x40F) return c + 80;
    return c;
}

static jchar upperc(jchar c) {
    if (c < 0x80) return (c >= 'a' && c <= 'z') ? c - 32 : c;
    if (c >= 0xE0 && c <= 0xFE && c != 0xF7) return c - 32;
    if (c == 0xFF) return 0x178;
    if (((c >= 0x101 && c <= 0x130) || (c >= 0x133 && c <= 0x138) || (c >= 0x14B && c <= 0x178)) && (c & 1)) return c - 1;
    if (((c >= 0x13A && c <= 0x149) || (c >= 0x17A && c <= 0x17F)) && !(c & 1)) return c - 1;
    if (c >= 0x3B1 && c <= 0x3CB && c != 0x3C2) return c - 32;
    if (c >= 0x430 && c <= 0x44F) return c - 32;
    if (c >= 0x450 && c <= 0x45F) return c - 80;
    return c;
}

/* the base letter of a lower-case Latin-1 letter with an accent */
static jchar basec(jchar c) {
    static const char base[] = "aaaaaaaceeeeiiiidnooooo?ouuuuy?y";
    return c >= 0xE0 && c <= 0xFF && base[c - 0xE0] != '?' ? (jchar) base[c - 0xE0] : c;
}

static int isupperc(jchar c) { return lowerc(c) != c; }

/* letters with case, sharp s, and the caseless scripts from Hebrew up (punctuation blocks aside) */
static int isletter(jchar c) {
    return lowerc(c) != upperc(c) || c == 0xDF || (c >= 0x5D0 && c < 0x2000) || (c >= 0x3040 && c < 0xD800);
}

/* decodes one UTF-8 sequence at p (n bytes left) into units; returns the bytes used */
static int utf8(const unsigned char *p, int n, jchar *out, int *nout) {
    unsigned cp;
    int k;
    if (p[0] < 0x80) { cp = p[0]; k = 1; }
    else if ((p[0] & 0xE0) == 0xC0 && n >= 2) { cp = ((p[0] & 0x1F) << 6) | (p[1] & 0x3F); k = 2; }
    else if ((p[0] & 0xF0) == 0xE0 && n >= 3) { cp = ((p[0] & 0x0F) << 12) | ((p[1] & 0x3F) << 6) | (p[2] & 0x3F); k = 3; }
    else if ((p[0] & 0xF8) == 0xF0 && n >= 4) {
        cp = ((p[0] & 0x07) << 18) | ((p[1] & 0x3F) << 12) | ((p[2] & 0x3F) << 6) | (p[3] & 0x3F);
        cp -= 0x10000;
        out[(*nout)++] = 0xD800 + (cp >> 10);
        out[(*nout)++] = 0xDC00 + (cp & 0x3FF);
        return 4;
    } else { cp = 0xFFFD; k = 1; }
    out[(*nout)++] = (jchar) cp;
    return k;
}

static int utf8encode(const jchar *s, int len, char *out) {
    int n = 0;
    for (int i = 0; i < len; i++) {
        unsigned c = s[i];
        if (c >= 0xD800 && c < 0xDC00 && i + 1 < len) {
            c = 0x10000 + ((c - 0xD800) << 10) + (s[++i] - 0xDC00);
            out[n++] = 0xF0 | (c >> 18); out[n++] = 0x80 | ((c >> 12) & 0x3F);
            out[n++] = 0x80 | ((c >> 6) & 0x3F); out[n++] = 0x80 | (c & 0x3F);
        } else if (c < 0x80) out[n++] = c;
        else if (c < 0x800) { out[n++] = 0xC0 | (c >> 6); out[n++] = 0x80 | (c & 0x3F); }
        else { out[n++] = 0xE0 | (c >> 12); out[n++] = 0x80 | ((c >> 6) & 0x3F); out[n++] = 0x80 | (c & 0x3F); }
    }
    return n;
}

/* ---------- word lists ---------- */

static void list_free(WordList *l) {
    for (int i = 0; i < l->n; i++) { free(l->w[i].s); free(l->w[i].low); }
    free(l->w);
    memset(l, 0, sizeof *l);
}

static int list_find(const WordList *l, const jchar *low, int len) {
    for (int i = 0; i < l->n; i++)
        if (l->w[i].len == len && !memcmp(l->w[i].low, low, len * sizeof(jchar))) return i;
    return -1;
}

static void list_add(WordList *l, const jchar *s, int len, int rank) {
    if (len <= 0 || len > MAX_INPUT) return;
    if (l->n == l->cap) {
        l->cap = l->cap ? l->cap * 2 : 256;
        l->w = realloc(l->w, l->cap * sizeof(Word));
    }
    Word *w = &l->w[l->n++];
    w->s = malloc(len * sizeof(jchar));
    w->low = malloc(len * sizeof(jchar));
    memcpy(w->s, s, len * sizeof(jchar));
    for (int i = 0; i < len; i++) w->low[i] = lowerc(s[i]);
    w->len = len;
    w->rank = rank;
}

static void list_remove(WordList *l, int i) {
    free(l->w[i].s); free(l->w[i].low);
    memmove(&l->w[i], &l->w[i + 1], (l->n - i - 1) * sizeof(Word));
    l->n--;
}

/* reads UTF-8 lines from buf into l; '#' starts a comment line; stops at a NUL */
static void list_parse(WordList *l, const unsigned char *buf, long n, int userRank) {
    jchar line[MAX_INPUT * 2 + 2];
    int len = 0, skip = 0;
    for (long i = 0; i <= n; ) {
        if (i == n || buf[i] == '\n' || buf[i] == '\r' || buf[i] == 0) {
            while (len > 0 && (line[len - 1] == ' ' || line[len - 1] == '\t')) len--;
            if (!skip && len > 0 && line[0] != '#' && len <= MAX_INPUT) {
                jchar low[MAX_INPUT];
                for (int k = 0; k < len; k++) low[k] = lowerc(line[k]);
                if (userRank < 0 || list_find(l, low, len) < 0) list_add(l, line, len, userRank < 0 ? l->n : userRank);
            }
            len = 0; skip = 0;
            if (i == n || buf[i] == 0) break;
            i++;
        } else if (len > MAX_INPUT * 2) {
            skip = 1; i++;
        } else {
            i += utf8(buf + i, (int) (n - i), line, &len);
        }
    }
}

static int is_known(const jchar *low, int len) {
    return list_find(&g_ldb, low, len) >= 0 || list_find(&g_user, low, len) >= 0;
}

/* ---------- user words (DLM) ---------- */

static char *dlm_serialize(long *outLen) {
    long cap = sizeof DLM_MAGIC;
    for (int i = 0; i < g_user.n; i++) cap += g_user.w[i].len * 3 + 1;
    char *buf = malloc(cap);
    long n = sizeof DLM_MAGIC - 1;
    memcpy(buf, DLM_MAGIC, n);
    for (int i = 0; i < g_user.n; i++) {
        n += utf8encode(g_user.w[i].s, g_user.w[i].len, buf + n);
        buf[n++] = '\n';
    }
    *outLen = n;
    return buf;
}

static int dlm_persist(void) {
    if (g_dlmFd < 0) return 0;
    long n, done = 0;
    char *buf = dlm_serialize(&n);
    while (done < n) {
        ssize_t w = pwrite(g_dlmFd, buf + done, n - done, done);
        if (w <= 0) break;
        done += w;
    }
    free(buf);
    return done == n && ftruncate(g_dlmFd, n) == 0;
}

/* reads a DLM image: empty or zero-filled means no words; else it must start with DLM_MAGIC */
static int dlm_parse(const unsigned char *buf, long n) {
    long m = sizeof DLM_MAGIC - 1;
    if (n == 0 || buf[0] == 0) return 1;
    if (n < m || memcmp(buf, DLM_MAGIC, m)) return 0;
    list_parse(&g_user, buf + m, n - m, USER_RANK);
    return 1;
}

static unsigned char *read_fd(int fd, long offset, long size) {
    unsigned char *buf = malloc(size > 0 ? size : 1);
    long done = 0;
    while (done < size) {
        ssize_t r = pread(fd, buf + done, size - done, offset + done);
        if (r <= 0) { free(buf); return NULL; }
        done += r;
    }
    return buf;
}

/* ---------- keyboard geometry (XML from XmlKdbCache) ---------- */

/* value of attribute name in the tag [p, end), copied into out; 0 if absent */
static int attr(const char *p, const char *end, const char *name, char *out, int cap) {
    size_t nl = strlen(name);
    for (const char *q = p; q + nl + 2 < end; q++) {
        if (q[-1] == ' ' && !strncmp(q, name, nl) && q[nl] == '=' && q[nl + 1] == '"') {
            const char *v = q + nl + 2;
            int k = 0;
            while (v < end && *v != '"' && k < cap - 1) out[k++] = *v++;
            out[k] = 0;
            return 1;
        }
    }
    return 0;
}

/* "12.5%" -> 0.125, "1080" -> 1080 (written with Locale.US, so the point is a dot) */
static double num(const char *s) {
    double v = 0, f = 0.1;
    int neg = *s == '-';
    if (neg) s++;
    for (; *s >= '0' && *s <= '9'; s++) v = v * 10 + (*s - '0');
    if (*s == '.') for (s++; *s >= '0' && *s <= '9'; s++, f /= 10) v += (*s - '0') * f;
    if (*s == '%') v /= 100;
    return neg ? -v : v;
}

/* first character of a key: its first key code, else its label (HTML-encoded) */
static jchar key_char(const char *codes, const char *label) {
    if (codes && *codes) return (jchar) strtol(codes, NULL, 16);
    if (!label || !*label) return 0;
    if (label[0] == '&') {
        if (!strncmp(label, "&amp;", 5)) return '&';
        if (!strncmp(label, "&lt;", 4)) return '<';
        if (!strncmp(label, "&gt;", 4)) return '>';
        if (!strncmp(label, "&quot;", 6)) return '"';
        if (label[1] == '#') return (jchar) atoi(label + 2);
    }
    jchar out[2];
    int n = 0;
    utf8((const unsigned char *) label, (int) strlen(label), out, &n);
    return out[0];
}

static int parse_kdb(const char *xml, int n) {
    const char *end = xml + n, *p = xml;
    char v[64], label[64], codes[64], type[16];
    double keyH = 0, vGap = 0, hGap = 0, y = 0, rowH = 0, x = 0;
    int lastWasKey = 0, cap = 0;
    free(g_keys);
    g_keys = NULL;
    g_nkeys = 0;
    while ((p = memchr(p, '<', end - p)) != NULL) {
        const char *t = p + 1, *te = memchr(t, '>', end - t);
        if (!te) break;
        if (!strncmp(t, "keyboard ", 9)) {
            if (attr(t, te, "keyHeight", v, sizeof v)) keyH = num(v);
            if (attr(t, te, "verticalGap", v, sizeof v)) vGap = num(v);
            if (attr(t, te, "horizontalGap", v, sizeof v)) hGap = num(v);
            if (attr(t, te, "keyWidth", v, sizeof v)) g_keyW = (float) num(v);
        } else if (!strncmp(t, "row", 3) && (t[3] == '>' || t[3] == ' ')) {
            rowH = attr(t, te, "keyHeight", v, sizeof v) ? num(v) : keyH + vGap;
            x = 0;
            lastWasKey = 0;
        } else if (!strncmp(t, "/row", 4)) {
            y += rowH;
        } else if (!strncmp(t, "void", 4)) {
            if (attr(t, te, "voidSize", v, sizeof v)) x += num(v);
            lastWasKey = 0;
        } else if (!strncmp(t, "key ", 4)) {
            double w = attr(t, te, "keyWidth", v, sizeof v) ? num(v) : g_keyW;
            int hasLabel = attr(t, te, "keyLabel", label, sizeof label);
            int hasCodes = attr(t, te, "keyCodes", codes, sizeof codes);
            if (!attr(t, te, "keyType", type, sizeof type)) type[0] = 0;
            if (lastWasKey) x += hGap;
            if (strcmp(type, "function")) {
                if (g_nkeys == cap) g_keys = realloc(g_keys, (cap = cap ? cap * 2 : 64) * sizeof(Key));
                Key *k = &g_keys[g_nkeys];
                k->x0 = (float) x; k->x1 = (float) (x + w);
                k->y0 = (float) y; k->y1 = (float) (y + (rowH > vGap ? rowH - vGap : rowH));
                k->c = lowerc(key_char(hasCodes ? codes : NULL, hasLabel ? label : NULL));
                if (k->c) g_nkeys++;
            }
            x += w;
            lastWasKey = 1;
        }
        p = te;
    }
    return g_nkeys > 0;
}

static float g_layoutW = 1, g_layoutH = 1;

/* squared distance from a point (fractions of the layout) to a key's rectangle */
static float key_dist(const Key *k, float x, float y) {
    float dx = x < k->x0 ? k->x0 - x : (x > k->x1 ? x - k->x1 : 0);
    float dy = y < k->y0 ? k->y0 - y : (y > k->y1 ? y - k->y1 : 0);
    dx *= g_layoutW; dy *= g_layoutH; /* compare in pixels */
    return dx * dx + dy * dy;
}

static int nearest_key(float px, float py) {
    float x = px / g_layoutW, y = py / g_layoutH, best = -1;
    int bi = -1;
    for (int i = 0; i < g_nkeys; i++) {
        const Key *k = &g_keys[i];
        float cx = (k->x0 + k->x1) / 2 - x, cy = (k->y0 + k->y1) / 2 - y;
        float d = key_dist(k, x, y) * 4 + (cx * cx * g_layoutW * g_layoutW + cy * cy * g_layoutH * g_layoutH) / 1000;
        if (bi < 0 || d < best) { best = d; bi = i; }
    }
    return bi;
}

/* ---------- composing word ---------- */

static void word_clear(void) {
    g_wordLen = 0;
    g_ntrace = -1;
}

static void expire_pending(JNIEnv *env) {
    if (g_pendingLen > 0) {
        g_pendingLen = 0;
        if (g_cb) (*env)->CallBooleanMethod(env, g_cb, g_requestExpired);
    }
}

static int word_append(JNIEnv *env, jchar c, const jchar *region, int nregion) {
    if (g_wordLen >= MAX_INPUT) return 0;
    if (g_wordLen == 0) {
        expire_pending(env);
        g_wordShift = g_shift;
    }
    g_ntrace = -1;
    if (g_shift != 0) c = upperc(c);
    if (g_wordLen == 0 && g_shift == 0 && isupperc(c)) g_wordShift = 1;
    g_word[g_wordLen] = c;
    g_nregion[g_wordLen] = nregion;
    memcpy(g_region[g_wordLen], region, nregion * sizeof(jchar));
    g_wordLen++;
    if (g_shift == 1) g_shift = 0;
    return 1;
}

/* applies the word's case to a dictionary word */
static void apply_case(jchar *s, int len, int shift) {
    if (shift == 2) for (int i = 0; i < len; i++) s[i] = upperc(s[i]);
    else if (shift == 1 && len > 0) s[0] = upperc(s[0]);
}

static int typed_shift(void) {
    int allUpper = g_wordLen > 1;
    for (int i = 0; i < g_wordLen; i++) if (!isupperc(g_word[i])) allUpper = 0;
    if (g_wordShift == 2 || allUpper) return 2;
    return g_wordShift == 1 || (g_wordLen > 0 && isupperc(g_word[0])) ? 1 : 0;
}

/* ---------- distance ---------- */

/* edit distance in half steps: a substitution by a key next to the tap or by the same letter with
 * another accent costs 1, other edits 2 */
static int distance(const jchar *low, int len, const jchar *typed, int tlen, int useRegion, int max) {
    int d[MAX_INPUT + 1][MAX_INPUT + 1];
    if (len - tlen > max / 2 || tlen - len > max / 2) return max + 1;
    for (int i = 0; i <= tlen; i++) d[i][0] = 2 * i;
    for (int j = 0; j <= len; j++) d[0][j] = 2 * j;
    for (int i = 1; i <= tlen; i++) {
        int rowMin = 1 << 20;
        for (int j = 1; j <= len; j++) {
            int sub = 2;
            if (typed[i - 1] == low[j - 1]) sub = 0;
            else if (basec(typed[i - 1]) == basec(low[j - 1])) sub = 1;
            else if (useRegion)
                for (int r = 0; r < g_nregion[i - 1]; r++) if (g_region[i - 1][r] == low[j - 1]) sub = 1;
            int v = d[i - 1][j - 1] + sub;
            if (d[i - 1][j] + 2 < v) v = d[i - 1][j] + 2;
            if (d[i][j - 1] + 2 < v) v = d[i][j - 1] + 2;
            if (i > 1 && j > 1 && typed[i - 1] == low[j - 2] && typed[i - 2] == low[j - 1] && d[i - 2][j - 2] + 2 < v)
                v = d[i - 2][j - 2] + 2;
            d[i][j] = v;
            if (v < rowMin) rowMin = v;
        }
        if (rowMin > max) return max + 1;
    }
    return d[tlen][len];
}

static int max_distance(int len) { return len < 2 ? 0 : (len <= 4 ? 2 : 4); }

/* keeps the best n candidates in out (sorted by kind order, distance, rank) */
static int better(const Cand *a, const Cand *b) {
    if (a->dist != b->dist) return a->dist < b->dist;
    return a->rank < b->rank;
}

static void insert_cand(Cand *out, int *n, int cap, const Word *w, int kind, int dist) {
    Cand c;
    c.len = w->len; c.dist = dist; c.rank = w->rank; c.kind = kind;
    memcpy(c.s, w->s, w->len * sizeof(jchar));
    for (int i = 0; i < *n; i++)
        if (out[i].len == c.len && !memcmp(out[i].s, c.s, c.len * sizeof(jchar))) {
            if (better(&c, &out[i])) out[i] = c;
            return;
        }
    int pos = *n;
    while (pos > 0 && better(&c, &out[pos - 1])) pos--;
    if (pos >= cap) return;
    if (*n < cap) (*n)++;
    memmove(&out[pos + 1], &out[pos], (*n - pos - 1) * sizeof(Cand));
    out[pos] = c;
}

/* corrections of typed (lower case) from both lists, best first */
static int corrections(const jchar *typed, int tlen, int useRegion, Cand *out, int cap) {
    int n = 0, max = max_distance(tlen);
    const WordList *lists[2] = { &g_ldb, &g_user };
    if (max == 0) return 0;
    for (int l = 0; l < 2; l++)
        for (int i = 0; i < lists[l]->n; i++) {
            const Word *w = &lists[l]->w[i];
            if (w->len == tlen && !memcmp(w->low, typed, tlen * sizeof(jchar))) continue;
            int d = distance(w->low, w->len, typed, tlen, useRegion, max);
            if (d <= max) insert_cand(out, &n, cap, w, KIND_CORRECTION, d);
        }
    return n;
}

static int completions(const jchar *typed, int tlen, Cand *out, int cap) {
    int n = 0;
    const WordList *lists[2] = { &g_ldb, &g_user };
    for (int l = 0; l < 2; l++)
        for (int i = 0; i < lists[l]->n; i++) {
            const Word *w = &lists[l]->w[i];
            if (w->len > tlen && !memcmp(w->low, typed, tlen * sizeof(jchar)))
                insert_cand(out, &n, cap, w, KIND_COMPLETION, 0);
        }
    return n;
}

/* builds the candidate list of the composing word into g_last; returns the active index */
static int build_candidates(void) {
    jchar low[MAX_INPUT];
    Cand corr[MAX_CANDS], comp[MAX_CANDS];
    int shift = typed_shift(), active = 0, nfix = 0;
    for (int i = 0; i < g_wordLen; i++) low[i] = lowerc(g_word[i]);
    g_nlast = 0;
    Cand *t = &g_last[g_nlast++];
    memcpy(t->s, g_word, g_wordLen * sizeof(jchar));
    t->len = g_wordLen; t->kind = KIND_TYPED;

    int ki = list_find(&g_ldb, low, g_wordLen);
    const Word *known = ki >= 0 ? &g_ldb.w[ki] : NULL;
    if (!known && (ki = list_find(&g_user, low, g_wordLen)) >= 0) known = &g_user.w[ki];
    if (known) {
        /* a dictionary form with capitals the typed word lacks ("i" -> "I") */
        Cand *c = &g_last[g_nlast];
        memcpy(c->s, known->s, known->len * sizeof(jchar));
        c->len = known->len; c->kind = KIND_CASE;
        apply_case(c->s, c->len, shift);
        if (memcmp(c->s, g_word, g_wordLen * sizeof(jchar))) { g_nlast++; nfix = 1; }
    }
    int ncorr = corrections(low, g_wordLen, g_regional, corr, MAX_CANDS);
    int ncomp = completions(low, g_wordLen, comp, MAX_CANDS);
    for (int pass = 0; pass < 2; pass++) {
        /* an unknown word lists its corrections first, a known one its completions */
        int takeCorr = (pass == 0) == (known == NULL);
        Cand *src = takeCorr ? corr : comp;
        int n = takeCorr ? ncorr : ncomp;
        for (int i = 0; i < n && g_nlast < MAX_CANDS; i++) {
            Cand c = src[i];
            apply_case(c.s, c.len, shift);
            int dup = 0;
            for (int j = 0; j < g_nlast; j++)
                if (g_last[j].len == c.len && !memcmp(g_last[j].s, c.s, c.len * sizeof(jchar))) dup = 1;
            if (!dup) g_last[g_nlast++] = c;
        }
    }
    if (g_autoCorrect) {
        if (nfix) active = 1;
        else if (!known)
            for (int i = 1; i < g_nlast; i++) if (g_last[i].kind == KIND_CORRECTION) { active = i; break; }
    }
    return active;
}

/* ---------- JNI glue ---------- */

#define FN(name) Java_com_amazon_textinput_engine_xt9_alpha_AlphaInputWrapper_##name

static int fd_of(JNIEnv *env, jobject fdObj) {
    if (!fdObj) return -1;
    if (!g_fdField) g_fdField = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, fdObj), "fd", "I");
    return (*env)->GetIntField(env, fdObj, g_fdField);
}

static jclass global_class(JNIEnv *env, const char *name) {
    jclass c = (*env)->FindClass(env, name);
    jclass g = (*env)->NewGlobalRef(env, c);
    (*env)->DeleteLocalRef(env, c);
    return g;
}

static int read_string(JNIEnv *env, jstring s, jchar *out, int cap) {
    if (!s) return 0;
    int n = (*env)->GetStringLength(env, s);
    if (n > cap) n = cap;
    (*env)->GetStringRegion(env, s, 0, n, out);
    return n;
}

static jobject new_list(JNIEnv *env) { return (*env)->NewObject(env, g_listClass, g_listInit); }

static void list_add_string(JNIEnv *env, jobject list, const jchar *s, int len) {
    jstring js = (*env)->NewString(env, s, len);
    (*env)->CallBooleanMethod(env, list, g_listAdd, js);
    (*env)->DeleteLocalRef(env, js);
}

static int send_candidates(JNIEnv *env, const Cand *cands, int n, int active, int typedLen) {
    jobject list = NULL;
    if (n > 0) {
        list = new_list(env);
        for (int i = 0; i < n; i++) {
            jstring js = (*env)->NewString(env, cands[i].s, cands[i].len);
            int completion = cands[i].kind == KIND_COMPLETION ? cands[i].len - typedLen : 0;
            jobject c = (*env)->NewObject(env, g_candidateClass, g_candidateInit, js,
                    (jboolean) (cands[i].kind == KIND_CORRECTION || cands[i].kind == KIND_CASE), NULL, 0, completion);
            (*env)->CallBooleanMethod(env, list, g_listAdd, c);
            (*env)->DeleteLocalRef(env, c);
            (*env)->DeleteLocalRef(env, js);
        }
    }
    return (*env)->CallBooleanMethod(env, g_cb, g_onCandidateUpdated, list, active);
}

JNIEXPORT jboolean JNICALL FN(init)(JNIEnv *env, jclass cls, jobject cb) {
    (void) cls;
    if (!cb) return JNI_FALSE;
    if (g_cb) (*env)->DeleteGlobalRef(env, g_cb);
    g_cb = (*env)->NewGlobalRef(env, cb);
    if (!g_candidateClass) {
        g_candidateClass = global_class(env, "com/amazon/textinput/engine/xt9/alpha/AlphaInputWrapper$Candidate");
        g_refClass = global_class(env, "com/amazon/textinput/engine/xt9/alpha/AlphaInputWrapper$Ref");
        g_scClass = global_class(env, "com/amazon/textinput/engine/xt9/alpha/AlphaInputWrapper$SpellCheckResult");
        g_listClass = global_class(env, "java/util/ArrayList");
        jclass cbc = (*env)->FindClass(env, "com/amazon/textinput/engine/xt9/alpha/AlphaInputWrapper$ET9Callbacks");
        g_onCandidateUpdated = (*env)->GetMethodID(env, cbc, "onCandidateUpdated", "(Ljava/util/ArrayList;I)Z");
        g_requestApproval = (*env)->GetMethodID(env, cbc, "requestExplicitLearningApproval", "(Ljava/lang/String;I)Z");
        g_requestExpired = (*env)->GetMethodID(env, cbc, "requestExplicitLearningExpired", "()Z");
        g_requestAutoCapContext = (*env)->GetMethodID(env, cbc, "requestAutoCapContext",
                "(ILcom/amazon/textinput/engine/xt9/alpha/AlphaInputWrapper$Ref;)Z");
        g_candidateInit = (*env)->GetMethodID(env, g_candidateClass, "<init>", "(Ljava/lang/String;ZLjava/lang/String;II)V");
        g_refInit = (*env)->GetMethodID(env, g_refClass, "<init>", "()V");
        g_refValue = (*env)->GetFieldID(env, g_refClass, "value", "Ljava/lang/Object;");
        g_scInit = (*env)->GetMethodID(env, g_scClass, "<init>", "()V");
        g_scOffset = (*env)->GetFieldID(env, g_scClass, "mOffset", "I");
        g_scLength = (*env)->GetFieldID(env, g_scClass, "mLength", "I");
        g_scSuggestions = (*env)->GetFieldID(env, g_scClass, "mSuggestions", "Ljava/util/ArrayList;");
        g_listInit = (*env)->GetMethodID(env, g_listClass, "<init>", "()V");
        g_listAdd = (*env)->GetMethodID(env, g_listClass, "add", "(Ljava/lang/Object;)Z");
    }
    word_clear();
    g_shift = 0;
    g_pendingLen = 0;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL FN(close)(JNIEnv *env, jclass cls) {
    (void) cls;
    if (g_dlmFd >= 0) {
        dlm_persist();
        close(g_dlmFd);
        g_dlmFd = -1;
    }
    list_free(&g_user);
    list_free(&g_ldb);
    free(g_keys);
    g_keys = NULL;
    g_nkeys = 0;
    word_clear();
    g_nlast = 0;
    g_pendingLen = 0;
    if (g_cb) (*env)->DeleteGlobalRef(env, g_cb);
    g_cb = NULL;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL FN(reset)(JNIEnv *env, jclass cls) {
    (void) env; (void) cls;
    word_clear();
    g_nlast = 0;
    g_pendingLen = 0;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL FN(setLdb)(JNIEnv *env, jclass cls, jobject fdObj, jlong offset, jlong size) {
    (void) cls;
    int fd = fd_of(env, fdObj);
    if (fd < 0 || size < LDB_HEADER || offset < 0) return JNI_FALSE;
    unsigned char *buf = read_fd(fd, (long) offset, (long) size);
    if (!buf) return JNI_FALSE;
    int ok = !memcmp(buf, LDB_MAGIC, sizeof LDB_MAGIC - 1);
    if (ok) {
        list_free(&g_ldb);
        list_parse(&g_ldb, buf + LDB_HEADER, (long) size - LDB_HEADER, -1);
        ok = g_ldb.n > 0;
    }
    free(buf);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL FN(setDlm)(JNIEnv *env, jclass cls, jobject fdObj, jlong size) {
    (void) cls;
    int fd = fd_of(env, fdObj);
    if (fd < 0 || size < 0) return JNI_FALSE;
    unsigned char *buf = read_fd(fd, 0, (long) size);
    if (!buf) return JNI_FALSE;
    list_free(&g_user);
    int ok = dlm_parse(buf, (long) size);
    free(buf);
    if (!ok) return JNI_FALSE;
    if (g_dlmFd >= 0) close(g_dlmFd);
    /* the caller closes its descriptor when this returns; keep a duplicate to write to */
    g_dlmFd = dup(fd);
    return g_dlmFd >= 0 ? JNI_TRUE : JNI_FALSE;
}

static jboolean add_user_word(const jchar *s, int len) {
    jchar low[MAX_INPUT];
    if (g_dlmFd < 0 || len <= 0 || len > MAX_INPUT) return JNI_FALSE;
    for (int i = 0; i < len; i++) low[i] = lowerc(s[i]);
    if (list_find(&g_user, low, len) < 0) {
        list_add(&g_user, s, len, USER_RANK);
        dlm_persist();
    }
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL FN(addUserWord)(JNIEnv *env, jclass cls, jstring word) {
    (void) cls;
    jchar s[MAX_INPUT + 1];
    int len = word ? (*env)->GetStringLength(env, word) : 0;
    if (len > MAX_INPUT) return JNI_FALSE;
    read_string(env, word, s, MAX_INPUT);
    return add_user_word(s, len);
}

JNIEXPORT jboolean JNICALL FN(removeUserWord)(JNIEnv *env, jclass cls, jstring word) {
    (void) cls;
    jchar s[MAX_INPUT];
    int len = read_string(env, word, s, MAX_INPUT);
    for (int i = 0; i < len; i++) s[i] = lowerc(s[i]);
    int i = list_find(&g_user, s, len);
    if (i < 0) return JNI_FALSE;
    list_remove(&g_user, i);
    dlm_persist();
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL FN(approveDlmLearning)(JNIEnv *env, jclass cls, jint approval) {
    (void) env; (void) cls;
    if (g_pendingLen == 0 || (approval != -1 && approval != g_pendingId)) return JNI_FALSE;
    jboolean ok = add_user_word(g_pending, g_pendingLen);
    g_pendingLen = 0;
    return ok;
}

JNIEXPORT jboolean JNICALL FN(exportDlm)(JNIEnv *env, jclass cls, jstring path) {
    (void) cls;
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *f = fopen(p, "wb");
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (!f) return JNI_FALSE;
    long n;
    char *buf = dlm_serialize(&n);
    int ok = fwrite(buf, 1, n, f) == (size_t) n;
    free(buf);
    return fclose(f) == 0 && ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL FN(importDlm)(JNIEnv *env, jclass cls, jstring path) {
    (void) cls;
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *f = fopen(p, "rb");
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (!f) return JNI_FALSE;
    fseek(f, 0, SEEK_END);
    long n = ftell(f);
    fseek(f, 0, SEEK_SET);
    unsigned char *buf = malloc(n > 0 ? n : 1);
    int ok = n > 0 && fread(buf, 1, n, f) == (size_t) n && dlm_parse(buf, n);
    free(buf);
    fclose(f);
    if (ok) dlm_persist();
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL FN(resetDlm)(JNIEnv *env, jclass cls) {
    (void) env; (void) cls;
    list_free(&g_user);
    g_pendingLen = 0;
    return g_dlmFd < 0 || dlm_persist() ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL FN(syncDlm)(JNIEnv *env, jclass cls) {
    (void) env; (void) cls;
    return g_dlmFd >= 0 && dlm_persist() ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL FN(setKdb)(JNIEnv *env, jclass cls, jbyteArray xml) {
    (void) cls;
    if (!xml) return JNI_FALSE;
    int n = (*env)->GetArrayLength(env, xml);
    char *buf = malloc(n + 1);
    (*env)->GetByteArrayRegion(env, xml, 0, n, (jbyte *) buf);
    buf[n] = 0;
    int ok = parse_kdb(buf, n);
    char v[32];
    const char *kb = strstr(buf, "<keyboard ");
    if (ok && kb) {
        const char *te = strchr(kb, '>');
        g_layoutW = attr(kb + 1, te, "defaultLayoutWidth", v, sizeof v) ? (float) num(v) : 1;
        g_layoutH = attr(kb + 1, te, "defaultLayoutHeight", v, sizeof v) ? (float) num(v) : 1;
        if (g_layoutW <= 0) g_layoutW = 1;
        if (g_layoutH <= 0) g_layoutH = 1;
    }
    free(buf);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL FN(setKdbRegionalMode)(JNIEnv *env, jclass cls, jboolean b) {
    (void) env; (void) cls;
    g_regional = b;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL FN(processTap)(JNIEnv *env, jclass cls, jfloat x, jfloat y) {
    (void) cls;
    int k = nearest_key(x, y);
    if (k < 0) return JNI_FALSE;
    /* the keys within half a key of the tap, for regional corrections */
    jchar region[MAX_REGION];
    int nr = 0;
    float fx = x / g_layoutW, fy = y / g_layoutH;
    float reach = (g_keyW * g_layoutW) / 2;
    for (int i = 0; i < g_nkeys && nr < MAX_REGION; i++)
        if (i != k && key_dist(&g_keys[i], fx, fy) <= reach * reach) region[nr++] = g_keys[i].c;
    return word_append(env, g_keys[k].c, region, nr) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL FN(processKey)(JNIEnv *env, jclass cls, jint codePoint) {
    (void) cls;
    if (codePoint <= 0 || codePoint > 0xFFFF) return JNI_FALSE;
    return word_append(env, (jchar) codePoint, NULL, 0) ? JNI_TRUE : JNI_FALSE;
}

static int trace_match(const jchar *low, int len, const jchar *path, int plen) {
    if (len < 2 || low[0] != path[0] || low[len - 1] != path[plen - 1]) return 0;
    int j = 0;
    for (int i = 0; i < len; i++) {
        if (i > 0 && low[i] == low[i - 1]) continue;
        while (j < plen && path[j] != low[i]) j++;
        if (j == plen) return 0;
    }
    return 1;
}

/* the keys a stroke through the points passes, one entry per change of key */
static int stroke(const float *x, const float *y, int n, jchar *path) {
    int plen = 0;
    float step = g_keyW * g_layoutW / 3;
    for (int i = 0; i < n && plen < MAX_PATH; i++) {
        /* points between two samples, so that a fast stroke still passes every key on its way */
        int parts = 1;
        if (i > 0) {
            float dx = x[i] - x[i - 1], dy = y[i] - y[i - 1];
            while (parts < 64 && (float) parts * parts * step * step < dx * dx + dy * dy) parts++;
        }
        for (int s = 1; s <= parts && plen < MAX_PATH; s++) {
            float px = i > 0 ? x[i - 1] + (x[i] - x[i - 1]) * s / parts : x[i];
            float py = i > 0 ? y[i - 1] + (y[i] - y[i - 1]) * s / parts : y[i];
            int k = nearest_key(px, py);
            if (k >= 0 && (plen == 0 || path[plen - 1] != g_keys[k].c)) path[plen++] = g_keys[k].c;
        }
    }
    return plen;
}

/* edit distance between the traced path and the path a word's keys would make */
static int path_distance(const Word *w, const jchar *path, int plen) {
    float x[MAX_INPUT], y[MAX_INPUT];
    jchar ideal[MAX_PATH];
    int prev[MAX_PATH + 1], cur[MAX_PATH + 1];
    for (int i = 0; i < w->len; i++) {
        int k = 0;
        while (k < g_nkeys && g_keys[k].c != w->low[i]) k++;
        if (k == g_nkeys) return -1;
        x[i] = (g_keys[k].x0 + g_keys[k].x1) / 2 * g_layoutW;
        y[i] = (g_keys[k].y0 + g_keys[k].y1) / 2 * g_layoutH;
    }
    int ilen = stroke(x, y, w->len, ideal);
    for (int j = 0; j <= ilen; j++) prev[j] = j;
    for (int i = 1; i <= plen; i++) {
        cur[0] = i;
        for (int j = 1; j <= ilen; j++) {
            int v = prev[j - 1] + (path[i - 1] != ideal[j - 1]);
            if (prev[j] + 1 < v) v = prev[j] + 1;
            if (cur[j - 1] + 1 < v) v = cur[j - 1] + 1;
            cur[j] = v;
        }
        memcpy(prev, cur, (ilen + 1) * sizeof(int));
    }
    return prev[ilen];
}

JNIEXPORT jboolean JNICALL FN(processTrace)(JNIEnv *env, jclass cls, jintArray xs, jintArray ys, jintArray ts) {
    (void) cls; (void) ts;
    if (!xs || !ys || g_nkeys == 0) return JNI_FALSE;
    int n = (*env)->GetArrayLength(env, xs);
    if ((*env)->GetArrayLength(env, ys) < n) return JNI_FALSE;
    float *x = malloc((n + 1) * sizeof(float)), *y = malloc((n + 1) * sizeof(float));
    jint *xi = (*env)->GetIntArrayElements(env, xs, NULL), *yi = (*env)->GetIntArrayElements(env, ys, NULL);
    for (int i = 0; i < n; i++) { x[i] = (float) xi[i]; y[i] = (float) yi[i]; }
    (*env)->ReleaseIntArrayElements(env, xs, xi, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, ys, yi, JNI_ABORT);
    jchar path[MAX_PATH];
    int plen = stroke(x, y, n, path);
    free(x);
    free(y);
    g_wordLen = 0;
    g_ntrace = 0;
    g_wordShift = g_shift;
    const WordList *lists[2] = { &g_ldb, &g_user };
    for (int l = 0; l < 2 && plen >= 2; l++)
        for (int i = 0; i < lists[l]->n; i++) {
            const Word *w = &lists[l]->w[i];
            if (!trace_match(w->low, w->len, path, plen)) continue;
            /* the word whose own stroke is nearest the trace wins, then the more frequent */
            int d = path_distance(w, path, plen);
            if (d >= 0) insert_cand(g_trace, &g_ntrace, MAX_CANDS, w, KIND_COMPLETION, d);
        }
    for (int i = 0; i < g_ntrace; i++) {
        apply_case(g_trace[i].s, g_trace[i].len, g_wordShift);
        g_trace[i].kind = KIND_TYPED;
    }
    if (g_ntrace > 0) {
        memcpy(g_word, g_trace[0].s, g_trace[0].len * sizeof(jchar));
        g_wordLen = g_trace[0].len;
        for (int i = 0; i < g_wordLen; i++) g_nregion[i] = 0;
    }
    if (g_shift == 1) g_shift = 0;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL FN(requestCandidates)(JNIEnv *env, jclass cls) {
    (void) cls;
    if (!g_cb) return JNI_FALSE;
    if (g_ntrace >= 0) {
        g_nlast = g_ntrace;
        memcpy(g_last, g_trace, g_ntrace * sizeof(Cand));
        g_lastActive = 0;
        return send_candidates(env, g_last, g_nlast, 0, 0) ? JNI_TRUE : JNI_FALSE;
    }
    if (g_wordLen == 0) {
        g_nlast = 0;
        return send_candidates(env, NULL, 0, 0, 0) ? JNI_TRUE : JNI_FALSE;
    }
    g_lastActive = build_candidates();
    return send_candidates(env, g_last, g_nlast, g_lastActive, g_wordLen) ? JNI_TRUE : JNI_FALSE;
}

/* asks for learning approval of a committed word that neither list holds */
static void ask_learning(JNIEnv *env, const jchar *s, int len) {
    jchar low[MAX_INPUT];
    if (g_dlmFd < 0 || !g_cb || len < 2 || len > MAX_INPUT) return;
    for (int i = 0; i < len; i++) {
        if (!isletter(s[i]) && s[i] != '\'' && s[i] != '-') return;
        low[i] = lowerc(s[i]);
    }
    if (is_known(low, len) || (g_pendingLen == len && !memcmp(g_pending, s, len * sizeof(jchar)))) return;
    memcpy(g_pending, s, len * sizeof(jchar));
    g_pendingLen = len;
    jstring js = (*env)->NewString(env, s, len);
    (*env)->CallBooleanMethod(env, g_cb, g_requestApproval, js, ++g_pendingId);
    (*env)->DeleteLocalRef(env, js);
}

JNIEXPORT void JNICALL FN(candidateSelected)(JNIEnv *env, jclass cls, jint index, jboolean correct) {
    (void) cls; (void) correct;
    if (index == -1) index = g_lastActive;
    Cand c;
    int have = index >= 0 && index < g_nlast;
    if (have) c = g_last[index];
    word_clear();
    g_nlast = 0;
    if (have) ask_learning(env, c.s, c.len);
}

JNIEXPORT jboolean JNICALL FN(wordChanged)(JNIEnv *env, jclass cls, jstring text, jint offset, jint length, jstring replaced) {
    (void) cls;
    /* a word that replaced another (a correction undone) may be learned */
    if (text && replaced && (*env)->GetStringLength(env, replaced) > 0 && length > 0 && length <= MAX_INPUT
            && offset >= 0 && offset + length <= (*env)->GetStringLength(env, text)) {
        jchar s[MAX_INPUT];
        (*env)->GetStringRegion(env, text, offset, length, s);
        ask_learning(env, s, length);
    }
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL FN(reselect)(JNIEnv *env, jclass cls, jstring word) {
    (void) cls;
    word_clear();
    g_wordLen = read_string(env, word, g_word, MAX_INPUT);
    for (int i = 0; i < g_wordLen; i++) g_nregion[i] = 0;
    g_wordShift = 0;
    g_wordShift = typed_shift();
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL FN(delete)(JNIEnv *env, jclass cls) {
    (void) env; (void) cls;
    g_ntrace = -1;
    if (g_wordLen == 0) return JNI_FALSE;
    g_wordLen--;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL FN(clear)(JNIEnv *env, jclass cls) {
    (void) env; (void) cls;
    word_clear();
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL FN(cursorMoved)(JNIEnv *env, jclass cls) {
    (void) cls;
    if (!g_cb || g_shift == 2) return JNI_TRUE;
    if (g_wordLen > 0) {
        g_shift = 0;
        return JNI_TRUE;
    }
    jobject ref = (*env)->NewObject(env, g_refClass, g_refInit);
    if (!(*env)->CallBooleanMethod(env, g_cb, g_requestAutoCapContext, AUTOCAP_CONTEXT, ref)) {
        (*env)->DeleteLocalRef(env, ref);
        return JNI_FALSE;
    }
    jstring ctx = (*env)->GetObjectField(env, ref, g_refValue);
    (*env)->DeleteLocalRef(env, ref);
    int shift = 0;
    if (ctx) {
        jchar s[AUTOCAP_CONTEXT];
        int n = (*env)->GetStringLength(env, ctx), i, space = 0;
        if (n > AUTOCAP_CONTEXT) n = AUTOCAP_CONTEXT; /* the end of the text, next to the cursor */
        (*env)->GetStringRegion(env, ctx, (*env)->GetStringLength(env, ctx) - n, n, s);
        i = n;
        while (i > 0 && (s[i - 1] == ' ' || s[i - 1] == '\t' || s[i - 1] == '\n' || s[i - 1] == 0xA0)) {
            if (s[i - 1] == '\n') space = 2;
            else if (!space) space = 1;
            i--;
        }
        while (space && i > 0 && (s[i - 1] == '"' || s[i - 1] == '\'' || s[i - 1] == ')' || s[i - 1] == 0xBB
                || s[i - 1] == 0x201D || s[i - 1] == 0x2019)) i--;
        shift = i == 0 || space == 2 || (space && (s[i - 1] == '.' || s[i - 1] == '!' || s[i - 1] == '?'
                || s[i - 1] == 0x2026 || s[i - 1] == 0xA1 || s[i - 1] == 0xBF));
        (*env)->DeleteLocalRef(env, ctx);
    }
    g_shift = shift;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL FN(setShiftState)(JNIEnv *env, jclass cls, jint s) {
    (void) env; (void) cls;
    if (s < 0 || s > 2) return JNI_FALSE;
    g_shift = s;
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL FN(getShiftState)(JNIEnv *env, jclass cls) { (void) env; (void) cls; return g_shift; }
JNIEXPORT jint JNICALL FN(getMaxInputSize)(JNIEnv *env, jclass cls) { (void) env; (void) cls; return MAX_INPUT; }

JNIEXPORT jboolean JNICALL FN(setAutoCorrection)(JNIEnv *env, jclass cls, jboolean b) {
    (void) env; (void) cls;
    g_autoCorrect = b;
    return JNI_TRUE;
}

/* next-word and emoji prediction, back correction and multi-word input are not offered */
JNIEXPORT jboolean JNICALL FN(setMultiWordInput)(JNIEnv *env, jclass cls, jboolean b) { (void) env; (void) cls; return !b; }
JNIEXPORT jboolean JNICALL FN(setBackCorrection)(JNIEnv *env, jclass cls, jboolean b) { (void) env; (void) cls; return !b; }
JNIEXPORT jboolean JNICALL FN(setNextWordPrediction)(JNIEnv *env, jclass cls, jboolean b) { (void) env; (void) cls; (void) b; return JNI_TRUE; }
JNIEXPORT jboolean JNICALL FN(setEmojiPrediction)(JNIEnv *env, jclass cls, jboolean b) { (void) env; (void) cls; (void) b; return JNI_TRUE; }

JNIEXPORT jobject JNICALL FN(spellCheck)(JNIEnv *env, jclass cls, jstring text, jint limit) {
    (void) cls;
    if (!g_scClass) return NULL;
    jobject results = new_list(env);
    if (!text) return results;
    int n = (*env)->GetStringLength(env, text);
    const jchar *s = (*env)->GetStringChars(env, text, NULL);
    if (limit <= 0) limit = 5;
    if (limit > MAX_CANDS) limit = MAX_CANDS;
    for (int i = 0; i < n; ) {
        if (!isletter(s[i])) { i++; continue; }
        int start = i;
        while (i < n && (isletter(s[i]) || ((s[i] == '\'' || s[i] == 0x2019) && i + 1 < n && isletter(s[i + 1])))) i++;
        int len = i - start;
        jchar low[MAX_INPUT];
        if (len < 2 || len > MAX_INPUT) continue;
        for (int k = 0; k < len; k++) low[k] = lowerc(s[start + k] == 0x2019 ? '\'' : s[start + k]);
        if (is_known(low, len)) continue;
        Cand corr[MAX_CANDS];
        int nc = corrections(low, len, 0, corr, limit);
        jobject sugg = new_list(env);
        for (int k = 0; k < nc; k++) {
            /* a capitalised word gets capitalised suggestions */
            apply_case(corr[k].s, corr[k].len, isupperc(s[start]) ? (len > 1 && isupperc(s[start + 1]) ? 2 : 1) : 0);
            list_add_string(env, sugg, corr[k].s, corr[k].len);
        }
        jobject r = (*env)->NewObject(env, g_scClass, g_scInit);
        (*env)->SetIntField(env, r, g_scOffset, start);
        (*env)->SetIntField(env, r, g_scLength, len);
        (*env)->SetObjectField(env, r, g_scSuggestions, sugg);
        (*env)->CallBooleanMethod(env, results, g_listAdd, r);
        (*env)->DeleteLocalRef(env, r);
        (*env)->DeleteLocalRef(env, sugg);
    }
    (*env)->ReleaseStringChars(env, text, s);
    return results;
}
