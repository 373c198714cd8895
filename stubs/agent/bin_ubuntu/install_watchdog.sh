#!/bin/sh
# Stand-in for the utility agent's Ubuntu script (the real agent can't be had here): the watchdog
# is meant to run each minute from cron. This host runs no cron daemon, so the entry is only
# written under /opt/cspagent, which uninstall removes. Run as root.
set -e
echo "* * * * * root /opt/cspagent/bin/bin_ubuntu/watchdog.sh" > /opt/cspagent/config/watchdog.cron
