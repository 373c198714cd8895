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

# Utility agent runs (stubs/agent): the user may sudo without a password and finds the agent's
# Ubuntu scripts on its desktop; without a running systemd, systemctl gets its stand-in.
echo "$user ALL=(ALL) NOPASSWD: ALL" > "/etc/sudoers.d/$user" && chmod 440 "/etc/sudoers.d/$user"
runuser -u "$user" -- mkdir -p "$home/Desktop" && rm -rf "$home/Desktop/bin_ubuntu"
cp -r "$root/stubs/agent/bin_ubuntu" "$home/Desktop/" && chmod 755 "$home/Desktop/bin_ubuntu"/*.sh
chown -R "$user" "$home/Desktop/bin_ubuntu"
[ -d /run/systemd/system ] || install -m 755 "$root/stubs/agent/systemctl" /usr/local/sbin/systemctl
# The browser takes the stand-in portal's agent files (.py bootstrap, .out command response)
# without holding them as dangerous.
mkdir -p /etc/chromium/policies/managed
echo '{"ExemptDomainFileTypePairsFromFileTypeDownloadWarnings": [{"file_extension": "py", "domains": ["127.0.0.1"]},
  {"file_extension": "out", "domains": ["127.0.0.1"]}]}' > /etc/chromium/policies/managed/csp-agent-downloads.json

# The single-tenant wizard run opens https://qa-portal.example/WSWebClient/: the name points here,
# the test user may listen on port 443, and its browser trusts a certificate made once for the name,
# whose keystore the stand-in serves with (CSP_QA_PORTAL_KEYSTORE, CSP_QA_PORTAL_PASSWORD).
grep -q ' qa-portal.example$' /etc/hosts || echo '127.0.0.1 qa-portal.example' >> /etc/hosts \
  || echo "desktop.sh: cannot point qa-portal.example here" >&2
[ "$(sysctl -n net.ipv4.ip_unprivileged_port_start 2>/dev/null)" -le 443 ] 2>/dev/null \
  || sysctl -qw net.ipv4.ip_unprivileged_port_start=443 || echo "desktop.sh: port 443 stays closed to $user" >&2
tls="$home/.qa-portal" nssdb="$home/.pki/nssdb"
export CSP_QA_PORTAL_KEYSTORE="$tls/qa-portal.p12" CSP_QA_PORTAL_PASSWORD=qa-portal-stand-in
if ! command -v certutil >/dev/null; then echo "desktop.sh: no certutil (libnss3-tools) for qa-portal.example" >&2
else (
  flock 9
  runuser -u "$user" -- mkdir -p "$tls" "$nssdb"
  [ -f "$nssdb/cert9.db" ] || runuser -u "$user" -- certutil -d "sql:$nssdb" -N --empty-password
  if [ ! -f "$CSP_QA_PORTAL_KEYSTORE" ]; then
    runuser -u "$user" -- keytool -genkeypair -alias qa-portal -keyalg RSA -keysize 2048 -validity 3650 \
      -dname CN=qa-portal.example -ext SAN=dns:qa-portal.example -ext EKU=serverAuth -storetype PKCS12 \
      -keystore "$CSP_QA_PORTAL_KEYSTORE" -storepass "$CSP_QA_PORTAL_PASSWORD" 2>/dev/null
    runuser -u "$user" -- certutil -d "sql:$nssdb" -D -n qa-portal.example 2>/dev/null || true
  fi
  if ! runuser -u "$user" -- certutil -d "sql:$nssdb" -L -n qa-portal.example >/dev/null 2>&1; then
    runuser -u "$user" -- keytool -exportcert -rfc -alias qa-portal -keystore "$CSP_QA_PORTAL_KEYSTORE" \
      -storepass "$CSP_QA_PORTAL_PASSWORD" -file "$tls/qa-portal.pem" 2>/dev/null
    runuser -u "$user" -- certutil -d "sql:$nssdb" -A -t P,, -n qa-portal.example -i "$tls/qa-portal.pem"
  fi
) 9>/tmp/csp-qa-portal.lock
fi

cd "$root"
exec runuser -u "$user" -- env HOME="$home" USER="$user" DISPLAY=":$display" PATH="$PATH" "$@"
