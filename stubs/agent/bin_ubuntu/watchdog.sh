#!/bin/sh
# Stand-in for the utility agent's Ubuntu script (the real agent can't be had here): one watchdog
# check, which starts the cspagent service when it is installed but not running. Run as root.
[ -x /etc/init.d/cspagent ] || exit 0
/usr/sbin/service cspagent status >/dev/null 2>&1 || exec /usr/sbin/service cspagent start
