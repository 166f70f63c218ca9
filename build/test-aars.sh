#!/usr/bin/env bash
# Puts the classes of the test-scope AARs (androidx.test:monitor, brought by Robolectric) into target/test-classes.
set -euo pipefail
target=$1; shift
mkdir -p "$target/test-classes"
for lib in "$@"; do
  tmp=$(mktemp -d); unzip -qo "$lib" classes.jar -d "$tmp"
  unzip -qo "$tmp/classes.jar" -d "$target/test-classes" -x 'META-INF/*'; rm -rf "$tmp"
done
