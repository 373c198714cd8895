#!/bin/sh
# Stand-in for the utility agent's Ubuntu script (the real agent can't be had here): starts the
# cspagent service. Run as root.
exec /usr/sbin/service cspagent start
