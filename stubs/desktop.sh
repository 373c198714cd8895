#!/usr/bin/env bash
# Stand-in desktop for the library's browser runs (a test-automation host's desktop can't be had
# here): an X display (Xvfb) with a window manager (openbox), a non-root user whose ~/Downloads
# takes the browser's downloads, and ./chromedriver in target/, the working directory of the
# tests and the example. Runs the given command as that user. Needs root and Debian's xvfb,
# openbox, chromium and chromium-driver (.ci/run installs them).
# Usage: stubs/desktop.sh COMMAND [ARGS...]   e.g. stubs/desktop.sh mvn -B verify
# CSP_BUILD_DIR names another build folder than target/ (mvn -DbuildDir=... to match).
set -euo pipefail
[ $# -gt 0 ] || { echo "usage: stubs/desktop.sh COMMAND [ARGS...]" >&2; exit 2; }

user=csptest
display=99
root=$(cd "$(dirname "$0")/.." && pwd)

id "$user" >/dev/null 2>&1 || useradd -m -s /bin/bash "$user"
home=$(getent passwd "$user" | cut -d: -f6)
runuser -u "$user" -- mkdir -p "$home/Downloads"

if ! pgrep -f "Xvfb :$display" >/dev/null; then
  rm -f "/tmp/.X$display-lock" "/tmp/.X11-unix/X$display"
  Xvfb ":$display" -screen 0 1920x1080x24 -ac -nolisten tcp >/tmp/csp-xvfb.log 2>&1 &
  for _ in $(seq 50); do [ -e "/tmp/.X11-unix/X$display" ] && break; sleep 0.1; done
fi
pgrep -x openbox >/dev/null || DISPLAY=":$display" openbox >/tmp/csp-openbox.log 2>&1 &

# Only what a run writes goes to the user; the checkout stays root's (git's ownership check).
d=$root; while [ "$d" != / ]; do chmod o+x "$d"; d=$(dirname "$d"); done
build="$root/${CSP_BUILD_DIR:-target}"
mkdir -p "$build"
chown -R "$user" "$build"
install -o "$user" -m 755 /usr/bin/chromedriver "$build/chromedriver"

cd "$root"
exec runuser -u "$user" -- env HOME="$home" USER="$user" DISPLAY=":$display" PATH="$PATH" "$@"
