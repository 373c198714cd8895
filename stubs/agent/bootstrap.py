#!/usr/bin/env python3
# Stand-in for the utility agent bootstrap that the portal hands out (the real agent can't be
# had here). The portal stand-in (AgentRules) serves this template with the request's id and its
# own address filled in. Run as root, it fetches the agent from the portal into /opt/cspagent and
# writes the agent's settings; the service itself is set up by the bin_ubuntu scripts.
registration_request_id = @REQUEST_ID@
portal_url = "@PORTAL_URL@"
agent_version = "@VERSION@"

import os
import urllib.request

home = "/opt/cspagent"
opener = urllib.request.build_opener(urllib.request.ProxyHandler({}))
for folder in ("bin", "config", "logs"):
    os.makedirs(os.path.join(home, folder), exist_ok=True)
for name in ("cspagentd.py", "cspagent.init"):
    with opener.open(portal_url + "agents/package/" + name, timeout=30) as answer:
        with open(os.path.join(home, "bin", name), "wb") as f:
            f.write(answer.read())
with open(os.path.join(home, "config", "cspagent.ini"), "w") as f:
    f.write("[cspagent]\nsystem.id = #NOT_YET_AVAILABLE#\nregistration_request_id = %s\n"
            "portal_url = %s\nversion = %s\n" % (registration_request_id, portal_url, agent_version))
print("cspagent bootstrap %s: agent fetched into %s" % (registration_request_id, home))
