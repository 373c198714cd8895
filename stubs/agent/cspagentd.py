#!/usr/bin/env python3
# Stand-in for the utility agent daemon (the real agent can't be had here), run by the cspagent
# service. Once a beat (1 s) it saves its settings in cspagent.ini (in place, with the last
# heartbeat), registers with the portal named there if it has no system.id yet and writes the one
# it is given, reports its heartbeat and runs the commands the portal hands it: a test command
# succeeds, an update sets the version it reports. Each command leaves a log and a response file
# in logs/, whose text goes back to the portal. On SIGTERM it reports itself stopped and ends.
import json
import os
import signal
import socket
import time
import urllib.request
import uuid

HOME = "/opt/cspagent"
INI = os.path.join(HOME, "config", "cspagent.ini")
LOGS = os.path.join(HOME, "logs")
KEYS = ("system.id", "registration_request_id", "portal_url", "version", "last_heartbeat")
opener = urllib.request.build_opener(urllib.request.ProxyHandler({}))


class Stop(Exception):
    pass


def stop(signum, frame):
    raise Stop()


def log(text):
    with open(os.path.join(LOGS, "cspagent.log"), "a") as f:
        f.write(time.strftime("%Y-%m-%d %H:%M:%S ") + text + "\n")


def read_settings():
    settings = {}
    with open(INI) as f:
        for line in f:
            if "=" in line:
                key, value = line.split("=", 1)
                settings[key.strip()] = value.strip()
    return settings


def save(settings):
    # In place (no new file), system.id first: a reader sees that line whole while the rest changes.
    text = "[cspagent]\n" + "".join("%s = %s\n" % (k, settings.get(k, "")) for k in KEYS)
    with open(INI, "r+") as f:
        f.write(text)
        f.truncate()


def post(settings, path, body):
    request = urllib.request.Request(settings["portal_url"] + "agents/api/" + path,
                                     json.dumps(body).encode(), {"Content-Type": "application/json"})
    with opener.open(request, timeout=10) as answer:
        text = answer.read().decode()
    return json.loads(text) if text else {}


def os_name():
    with open("/etc/os-release") as f:
        for line in f:
            if line.startswith("PRETTY_NAME="):
                return line.split("=", 1)[1].strip().strip('"')
    return "Linux"


def run(settings, command):
    if command["action"] == "UPDATE":
        settings["version"] = command["version"]
        status, response = "RECEIVED_BY_AGENT", "updating to version " + command["version"]
    else:
        status, response = "SUCCESS", "%s %s: the agent answers" % (command["module"], command["action"])
    text = {}
    for kind, content in (("log", "command %s %s: %s\n" % (command["id"], command["action"], status)),
                          ("out", response + "\n")):
        with open(os.path.join(LOGS, "cmd_%s.%s" % (command["id"], kind)), "w") as f:
            f.write(content)
        text[kind] = content
    return {"id": command["id"], "status": status, "log": text["log"], "out": text["out"]}


def beat(settings):
    settings["last_heartbeat"] = time.strftime("%Y-%m-%d %H:%M:%S")
    if settings.get("system.id", "#NOT_YET_AVAILABLE#") == "#NOT_YET_AVAILABLE#":
        host = socket.gethostname()
        try:
            ip = socket.gethostbyname(host)
        except OSError:
            ip = "127.0.0.1"
        answer = post(settings, "register", {
            "registration_request_id": settings["registration_request_id"], "version": settings["version"],
            "machine_name": host, "machine_id": "%012x" % uuid.getnode(), "os": os_name(), "ip": ip})
        settings["system.id"] = answer["guid"]
        log("registered as " + answer["guid"])
    save(settings)
    identity = {"guid": settings["system.id"], "version": settings["version"]}
    answer = post(settings, "heartbeat", dict(identity, status="Running"))
    for command in answer.get("commands", []):
        report = run(settings, command)
        save(settings)
        post(settings, "result", dict(report, guid=settings["system.id"], version=settings["version"]))


def main():
    signal.signal(signal.SIGTERM, stop)
    settings = read_settings()
    log("started, version " + settings.get("version", ""))
    try:
        while True:
            time.sleep(1)
            try:
                beat(settings)
            except Stop:
                raise
            except Exception as e:
                log("beat failed: %r" % e)
    except Stop:
        try:
            post(settings, "heartbeat", {"guid": settings.get("system.id"), "version": settings.get("version"),
                                         "status": "Stopped"})
        except Exception as e:
            log("stop report failed: %r" % e)
        log("stopped")


if __name__ == "__main__":
    main()
