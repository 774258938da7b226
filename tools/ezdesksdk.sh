#!/bin/sh
# Run by Maven (pom.xml, compile): builds the engine stand-in stubs/native/ezdesksdk.c into
# $OUT/libezdesksdk.so with gcc, against the jni.h of the JDK at $JDK (Maven's java.home: the JDK
# itself, or the jre inside an older one).
set -e
for inc in "$JDK/include" "$JDK/../include" "$JAVA_HOME/include"; do
    [ -f "$inc/jni.h" ] && break
done
[ -f "$inc/jni.h" ] || { echo "jni.h not found under $JDK or JAVA_HOME" >&2; exit 1; }
mkdir -p "$OUT"
gcc -shared -fPIC -O2 -I"$inc" -I"$inc/linux" -o "$OUT/libezdesksdk.so" stubs/native/ezdesksdk.c -lpthread
