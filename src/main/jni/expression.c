/*
 * The native expression evaluator that ExpressionUtil loads
 * (System.loadLibrary("Expression")).
 *
 * nativeExpressionInit registers the variable names: name i takes its value
 * from values[i]. nativeExpressionExcute evaluates a formula over those
 * variables with a small recursive-descent parser. Precedence follows C:
 *   ?:  <  ||  <  &&  <  == !=  <  < <= > >=  <  + -  <  * / %  <  unary - + !
 * A formula that cannot be read evaluates to 0.
 */
#include <jni.h>
#include <ctype.h>
#include <math.h>
#include <stdlib.h>
#include <string.h>

#define MAX_NAMES 64
#define MAX_DEPTH 100   /* nesting limit, so a hostile formula cannot overflow the stack */

static char *names[MAX_NAMES];
static int name_count;

typedef struct {
    const char *s;          /* current position in the formula */
    const jdouble *vals;    /* vals[i] is the value of names[i] */
    int depth;
    int err;
} Parser;

typedef struct {
    const char *name;
    int nargs;
    double (*f1)(double);
    double (*f2)(double, double);
} Func;

static const Func funcs[] = {
    {"sin", 1, sin, NULL},     {"cos", 1, cos, NULL},     {"tan", 1, tan, NULL},
    {"asin", 1, asin, NULL},   {"acos", 1, acos, NULL},   {"atan", 1, atan, NULL},
    {"sqrt", 1, sqrt, NULL},   {"abs", 1, fabs, NULL},    {"floor", 1, floor, NULL},
    {"ceil", 1, ceil, NULL},   {"round", 1, round, NULL}, {"log", 1, log, NULL},
    {"log10", 1, log10, NULL}, {"exp", 1, exp, NULL},     {"int", 1, trunc, NULL},
    {"atan2", 2, NULL, atan2}, {"pow", 2, NULL, pow},
    {"min", 2, NULL, fmin},    {"max", 2, NULL, fmax},
};

static double parse_ternary(Parser *p);

static double fail(Parser *p)
{
    p->err = 1;
    return 0;
}

/* Skips whitespace and returns the next character. */
static int peek(Parser *p)
{
    while (isspace((unsigned char)*p->s))
        p->s++;
    return (unsigned char)*p->s;
}

/* Consumes tok if it comes next. */
static int accept(Parser *p, const char *tok)
{
    size_t n = strlen(tok);

    peek(p);
    if (strncmp(p->s, tok, n) != 0)
        return 0;
    p->s += n;
    return 1;
}

/* Digits with an optional decimal point; parsed by hand so the locale does not matter. */
static double parse_number(Parser *p)
{
    double mant = 0, scale = 1;
    int digits = 0;

    for (; isdigit((unsigned char)*p->s); p->s++, digits++)
        mant = mant * 10 + (*p->s - '0');
    if (*p->s == '.') {
        for (p->s++; isdigit((unsigned char)*p->s); p->s++, digits++) {
            mant = mant * 10 + (*p->s - '0');
            scale *= 10;
        }
    }
    return digits ? mant / scale : fail(p);
}

static double call(Parser *p, const char *name, size_t len)
{
    const Func *f = NULL;
    double a, b = 0;
    size_t i;

    for (i = 0; i < sizeof(funcs) / sizeof(funcs[0]); i++)
        if (strlen(funcs[i].name) == len && memcmp(funcs[i].name, name, len) == 0)
            f = &funcs[i];
    if (f == NULL || !accept(p, "("))
        return fail(p);
    a = parse_ternary(p);
    if (f->nargs == 2) {
        if (!accept(p, ","))
            return fail(p);
        b = parse_ternary(p);
    }
    if (!accept(p, ")"))
        return fail(p);
    return f->nargs == 1 ? f->f1(a) : f->f2(a, b);
}

/* A registered variable, or a function call when "(" follows. */
static double parse_name(Parser *p)
{
    const char *start = p->s;
    size_t len;
    int i;

    while (isalnum((unsigned char)*p->s) || *p->s == '_')
        p->s++;
    len = p->s - start;
    if (peek(p) == '(')
        return call(p, start, len);
    for (i = 0; i < name_count; i++)
        if (names[i] && strlen(names[i]) == len && memcmp(names[i], start, len) == 0)
            return p->vals[i];
    return fail(p);
}

static double parse_primary(Parser *p)
{
    int c = peek(p);
    double v;

    if (isdigit(c) || c == '.')
        return parse_number(p);
    if (isalpha(c) || c == '_')
        return parse_name(p);
    if (!accept(p, "("))
        return fail(p);
    v = parse_ternary(p);
    return accept(p, ")") ? v : fail(p);
}

static double parse_unary(Parser *p)
{
    double v;

    if (p->depth >= MAX_DEPTH)
        return fail(p);
    p->depth++;
    if (accept(p, "-"))
        v = -parse_unary(p);
    else if (accept(p, "+"))
        v = parse_unary(p);
    else if (accept(p, "!"))
        v = parse_unary(p) == 0;
    else
        v = parse_primary(p);
    p->depth--;
    return v;
}

static double parse_mul(Parser *p)
{
    double v = parse_unary(p);

    for (;;) {
        if (accept(p, "*"))
            v *= parse_unary(p);
        else if (accept(p, "/"))
            v /= parse_unary(p);
        else if (accept(p, "%"))
            v = fmod(v, parse_unary(p));
        else
            return v;
    }
}

static double parse_add(Parser *p)
{
    double v = parse_mul(p);

    for (;;) {
        if (accept(p, "+"))
            v += parse_mul(p);
        else if (accept(p, "-"))
            v -= parse_mul(p);
        else
            return v;
    }
}

static double parse_rel(Parser *p)
{
    double v = parse_add(p);

    for (;;) {
        if (accept(p, "<="))
            v = v <= parse_add(p);
        else if (accept(p, ">="))
            v = v >= parse_add(p);
        else if (accept(p, "<"))
            v = v < parse_add(p);
        else if (accept(p, ">"))
            v = v > parse_add(p);
        else
            return v;
    }
}

static double parse_eq(Parser *p)
{
    double v = parse_rel(p);

    for (;;) {
        if (accept(p, "=="))
            v = v == parse_rel(p);
        else if (accept(p, "!="))
            v = v != parse_rel(p);
        else
            return v;
    }
}

/* Both sides are always parsed (and evaluated: there are no side effects). */
static double parse_and(Parser *p)
{
    double v = parse_eq(p), r;

    while (accept(p, "&&")) {
        r = parse_eq(p);
        v = v != 0 && r != 0;
    }
    return v;
}

static double parse_or(Parser *p)
{
    double v = parse_and(p), r;

    while (accept(p, "||")) {
        r = parse_and(p);
        v = v != 0 || r != 0;
    }
    return v;
}

static double parse_ternary(Parser *p)
{
    double c, a, b;

    if (p->depth >= MAX_DEPTH)
        return fail(p);
    p->depth++;
    c = parse_or(p);
    if (accept(p, "?")) {
        a = parse_ternary(p);
        if (!accept(p, ":"))
            fail(p);
        b = parse_ternary(p);
        c = c != 0 ? a : b;
    }
    p->depth--;
    return c;
}

static double evaluate(const char *formula, const jdouble *vals)
{
    Parser p = {formula, vals, 0, 0};
    double v = parse_ternary(&p);

    return p.err || peek(&p) != '\0' ? 0 : v;
}

JNIEXPORT void JNICALL
Java_dd_watchmaster_common_watchface_ExpressionUtil_nativeExpressionInit(JNIEnv *env, jclass cls,
                                                                         jobjectArray arr)
{
    jclass string_class = (*env)->FindClass(env, "java/lang/String");
    jsize n, i;

    for (i = 0; i < name_count; i++) {
        free(names[i]);
        names[i] = NULL;
    }
    name_count = 0;
    if (arr == NULL || string_class == NULL)
        return;
    n = (*env)->GetArrayLength(env, arr);
    if (n > MAX_NAMES)
        n = MAX_NAMES;
    for (i = 0; i < n; i++) {
        jobject o = (*env)->GetObjectArrayElement(env, arr, i);
        const char *s;

        /* a null or non-String element keeps its slot but never matches */
        if (o != NULL && (*env)->IsInstanceOf(env, o, string_class)) {
            s = (*env)->GetStringUTFChars(env, o, NULL);
            if (s == NULL)
                break;  /* out of memory: an exception is pending */
            names[i] = strdup(s);
            (*env)->ReleaseStringUTFChars(env, o, s);
        }
        (*env)->DeleteLocalRef(env, o);
    }
    name_count = i;
}

JNIEXPORT jdouble JNICALL
Java_dd_watchmaster_common_watchface_ExpressionUtil_nativeExpressionExcute(JNIEnv *env, jclass cls,
                                                                           jstring formula,
                                                                           jdoubleArray values)
{
    jdouble vals[MAX_NAMES] = {0};   /* names without a value read as 0 */
    const char *s;
    double result;
    jsize n;

    if (formula == NULL)
        return 0;
    if (values != NULL) {
        n = (*env)->GetArrayLength(env, values);
        (*env)->GetDoubleArrayRegion(env, values, 0, n < name_count ? n : name_count, vals);
    }
    s = (*env)->GetStringUTFChars(env, formula, NULL);
    if (s == NULL)
        return 0;
    result = evaluate(s, vals);
    (*env)->ReleaseStringUTFChars(env, formula, s);
    return result;
}
