#!/bin/bash
# Installs what the build needs from Debian (aapt, the framework resources it links against), then
# builds the app and runs its tests.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! dpkg -s aapt android-framework-res > /dev/null 2>&1; then
    apt-get update -qq
    apt-get install -y -qq aapt android-framework-res
fi
mvn -B test "$@"
