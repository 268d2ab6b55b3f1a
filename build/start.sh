#!/bin/bash
# Starts the app: the stub API server and AppActivity under Robolectric (see src/test/java/.../AppStart.java).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=true 2>&1 | grep -v '^\[' || true
test -f target/start-screen.png
