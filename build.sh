#!/usr/bin/env bash
# Run by Maven in generate-sources (see pom.xml): unpacks the aars that Maven copied to target/aar and
# target/aar-test, zips the bundled face into the assets, makes R and target/resources.ap_ with Debian's
# aapt, and builds the native expression library from src/main/jni with gcc.
# Argument: the JDK home, for the JNI headers.
set -euo pipefail
cd "$(dirname "$0")"
jdk=$1
t=target
rm -rf $t/aar-x $t/assets
mkdir -p $t/classes $t/test-classes $t/generated-sources/r $t/assets $t/native

res=()
packages=dd.watchmaster.common:android.support.v4
for aar in $t/aar-test/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$t/aar-x/$name
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    # compile and runtime aars go to the app's classes, test-only ones (androidx.test) to the tests'
    out=$t/test-classes
    [ -f $t/aar/$name.aar ] && out=$t/classes
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $out
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    # androidx resources clash with the support library's attributes: their classes only
    case $package in androidx.*) continue ;; esac
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res+=(-S "$dir/res")
        packages=$packages:$package
    fi
done

for face in src/main/watchface/*/; do
    [ -d "$face" ] || continue
    (cd "$face" && zip -qr -X "../../../../$t/assets/$(basename "$face").ldw" .)
done

aapt package -f -m --auto-add-overlay -J $t/generated-sources/r -M src/main/AndroidManifest.xml \
    -S src/main/res "${res[@]}" -A $t/assets -I /usr/share/android-framework-res/framework-res.apk \
    -F $t/resources.ap_ --extra-packages $packages

if ls src/main/jni/*.c > /dev/null 2>&1; then
    gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" src/main/jni/*.c -lm \
        -o $t/native/libExpression.so
fi
