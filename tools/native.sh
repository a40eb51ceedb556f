#!/bin/bash
# Build step run by Maven (antrun, generate-sources), from the project root: builds the stand-in
# libISPImaging.so of stubs/ispimaging into target/native, with gcc against the JDK's jni.h.
set -euo pipefail
jdk=$(dirname "$(readlink -f "$(which javac)")")/..
mkdir -p target/native
gcc -std=c99 -O2 -shared -fPIC -Wall -I"$jdk/include" -I"$jdk/include/linux" \
  -o target/native/libISPImaging.so stubs/ispimaging/ISPImaging.c
