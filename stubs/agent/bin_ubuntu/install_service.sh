#!/bin/sh
# Stand-in for the utility agent's Ubuntu script (the real agent can't be had here): puts the
# agent's LSB init script, fetched by the bootstrap, in place as the cspagent service. Run as root.
set -e
install -m 755 /opt/cspagent/bin/cspagent.init /etc/init.d/cspagent
