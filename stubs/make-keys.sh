#!/bin/bash
# Makes key files for the stand-in of the vendor's encryption module, in the stand-in's format:
# 8-byte node id, 14-byte generate time yyyyMMddHHmmss, then DER. DIR/sm2_private.key holds an SM2
# key as PKCS#8 encrypted under PASSWORD (PBES2, SM4-CBC); DIR/sm2_public.key its
# SubjectPublicKeyInfo.
# Usage: stubs/make-keys.sh NODEID PASSWORD DIR   (NODEID: 8 characters)
set -e
[ $# -eq 3 ] && [ ${#1} -eq 8 ] || { echo "usage: $0 NODEID(8 characters) PASSWORD DIR" >&2; exit 2; }
mkdir -p "$3"
head=$1$(date +%Y%m%d%H%M%S)
der=$(mktemp)
trap 'rm -f "$der"' EXIT
openssl genpkey -algorithm SM2 |
    openssl pkcs8 -topk8 -v2 sm4-cbc -passout "pass:$2" -outform DER -out "$der"
{ printf %s "$head"; cat "$der"; } > "$3/sm2_private.key"
{ printf %s "$head"; openssl pkey -inform DER -in "$der" -passin "pass:$2" -pubout -outform DER; } \
    > "$3/sm2_public.key"
