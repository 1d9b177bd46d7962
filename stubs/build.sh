#!/bin/bash
# Builds the stand-in of the vendor's encryption module (stubs/jnidcsapicpa.c) into
# target/stub/lib/<prefix>/libjnidcsapicpa.0.0.1.0.so, <prefix> being what
# Platform.getNativeLibraryResourcePrefix() gives here. Run by the build after compiling.
set -e
cd "$(dirname "$0")/.."
jdk=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p target/stub
cat > target/stub/Prefix.java <<'JAVA'
class Prefix {
    public static void main(String[] args) {
        System.out.print(com.zenvora.ccbft.es.utils.Platform.getNativeLibraryResourcePrefix());
    }
}
JAVA
dir=target/stub/lib/$("$jdk/bin/java" -cp target/classes target/stub/Prefix.java)
mkdir -p "$dir"
gcc -shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux" stubs/jnidcsapicpa.c -lcrypto \
    -o "$dir/libjnidcsapicpa.0.0.1.0.so"
