#!/usr/bin/env bash
# Starts the app under Robolectric (the host here): bash tools/start.sh [PDF | sample]
# Native graphics (for the screenshot) run on x86_64 only.
cd "$(dirname "$0")/.." || exit 1
graphics=LEGACY
[ "$(uname -m)" = x86_64 ] && graphics=NATIVE
exec mvn -B -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false \
  -Drobolectric.graphicsMode="$graphics" -Dpdf="${1:-}" -DtrimStackTrace=false
