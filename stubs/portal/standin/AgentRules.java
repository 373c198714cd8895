// Stand-in for what the portal keeps and does for utility agents (the real portal can't be had
// here): bootstrap requests made with "Get Agent Bootstrap", the agents that register with them,
// their heartbeat, version and status, and the commands queued for them. Besides the pages
// (stubs/portal/www/forms/agents.html, whose grids and labels it serves under agents/api/), it
// answers the agent daemon of stubs/agent: the bootstrap download (the template with the
// request's id and this server's address), the agent files, register, heartbeat and result.
// A queued command goes to the agent once a page has shown it queued; a page's read of an
// agent's commands then waits a little (at most 5 s) for the agent's answers to those.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AgentRules {

    /** Shown dates, as the portal shows them (e.g. 3/7/2024 2:05:09 PM). */
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("M/d/yyyy h:mm:ss a");
    private static final Gson GSON = new Gson();
    private static AgentRules current;

    /** A bootstrap request: made by "Get Agent Bootstrap", REGISTERED once an agent used it. */
    public static class Request {
        public String id, group, createdBy, status = "CREATED", created, updated;
    }

    /** An agent as it last reported itself. */
    public static class Agent {
        public String guid, group, requestId, machineName, machineId, os, ip, version, status;
        public LocalDateTime lastHeartbeat;
    }

    /** A command queued for an agent, with what the agent answered. */
    public static class Command {
        public String id, guid, module, action, category, version, status = "QUEUED", created, updated, log, out;
        boolean shown, sent;
    }

    private final PortalStandIn portal;
    private final Path agentFiles;
    private final List<Request> requests = new ArrayList<>();
    private final List<Agent> agents = new ArrayList<>();
    private final List<Command> commands = new ArrayList<>();
    private String user = "", group = "", selectedAgent, selectedCommand;
    private String latestVersion = "1.0.0";
    private int nextRequest = 4711, nextCommand = 9001;

    private AgentRules(PortalStandIn portal) {
        this.portal = portal;
        agentFiles = Paths.get(System.getProperty("standin.www", "stubs/portal/www")).resolve("../../agent").toAbsolutePath().normalize();
        portal.onSubmit(this::submitted);
        portal.route("/agents/", this::handle);
    }

    /** Installs the rules on the stand-in (PortalStandIn.start does). */
    public static void install(PortalStandIn portal) {
        current = new AgentRules(portal);
    }

    /** The rules installed last. */
    public static AgentRules current() {
        return current;
    }

    /** The version the portal offers: what a bootstrap installs and an update command updates to. */
    public synchronized void setLatestVersion(String version) {
        latestVersion = version;
    }

    public synchronized List<Request> requests() {
        return new ArrayList<>(requests);
    }

    public synchronized List<Agent> agents() {
        return new ArrayList<>(agents);
    }

    public synchronized List<Command> commands() {
        return new ArrayList<>(commands);
    }

    // ----- what the pages submitted -----

    private synchronized void submitted(String line) {
        if (line.startsWith("SignIn: ")) user = field(line, "username", user);
        if (line.startsWith("CSPUtilityServerGroups: ")) group = field(line, "NameEdit", group);
        if (line.startsWith("CSPUtilityServerGroups: pressed GetAgentBootStrapBtn")) {
            Request r = new Request();
            r.id = String.valueOf(nextRequest++);
            r.group = group;
            r.createdBy = user;
            r.created = r.updated = now();
            requests.add(0, r);
        }
        Matcher clicked = Pattern.compile("clicked (subAgentsGrid\\.subAgentsGUIDSubGridCol|FormCollectionGrid\\.GUIDGridCol)=(.*)").matcher(line);
        if (clicked.find()) selectedAgent = clicked.group(2);
        if (line.startsWith("CSPAgentDetails: clicked CommandsGrid.CommandsIDSubGridCol=")) selectedCommand = line.substring(line.indexOf('=') + 1);
        if (line.equals("CSPAgentDetails: pressed button1")) {
            for (int i = 1; i <= 5; i++) queue("AGENT_TEST", "TEST_" + i, "Test");
        }
        if (line.equals("CSPAgentDetails: pressed buttonUpdate")) queue("AGENT", "UPDATE", "Maintenance").version = latestVersion;
    }

    private static String field(String line, String key, String otherwise) {
        Matcher m = Pattern.compile("(?:: |; )" + key + "=([^;]*)").matcher(line);
        return m.find() ? m.group(1) : otherwise;
    }

    private Command queue(String module, String action, String category) {
        Command c = new Command();
        c.id = String.valueOf(nextCommand++);
        c.guid = selectedAgent;
        c.module = module;
        c.action = action;
        c.category = category;
        c.created = c.updated = now();
        commands.add(0, c);
        return c;
    }

    private static String now() {
        return LocalDateTime.now().format(DATE);
    }

    // ----- HTTP: pages and agent -----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring("/agents/".length());
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (path.equals("bootstrap")) bootstrap(ex);
            else if (path.matches("package/(cspagentd\\.py|cspagent\\.init)")) {
                send(ex, 200, "application/octet-stream", Files.readAllBytes(agentFiles.resolve(path.substring(8))), null);
            } else if (path.equals("command-file")) commandFile(ex, q.get("type"));
            else if (path.equals("api/grid")) send(ex, 200, "application/json", GSON.toJson(rows(q.get("form"), q.get("grid"))), null);
            else if (path.equals("api/label")) {
                String text = label(q.get("name"));
                send(ex, text == null ? 204 : 200, "text/plain", text, null);
            } else if (path.startsWith("api/") && "POST".equals(ex.getRequestMethod())) {
                JsonObject body = GSON.fromJson(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
                Object answer = agentSaid(path.substring(4), body);
                if (answer == null) send(ex, 404, "text/plain", "unknown", null);
                else send(ex, 200, "application/json", GSON.toJson(answer), null);
            } else send(ex, 404, "text/plain", "not found", null);
        } catch (RuntimeException | IOException | InterruptedException e) {
            send(ex, 500, "text/plain", String.valueOf(e), null);
        } finally {
            ex.close();
        }
    }

    private void bootstrap(HttpExchange ex) throws IOException {
        Request r;
        String version;
        synchronized (this) {
            r = requests.stream().filter(x -> x.group.equals(group)).findFirst().orElse(null);
            version = latestVersion;
        }
        if (r == null) {
            send(ex, 404, "text/plain", "no bootstrap request", null);
            return;
        }
        String script = new String(Files.readAllBytes(agentFiles.resolve("bootstrap.py")), StandardCharsets.UTF_8)
            .replace("@REQUEST_ID@", r.id).replace("@PORTAL_URL@", portal.url()).replace("@VERSION@", version);
        send(ex, 200, "application/octet-stream", script, "cspagent_bootstrap.py");
    }

    private void commandFile(HttpExchange ex, String type) throws IOException {
        Command c;
        synchronized (this) {
            c = command(selectedCommand);
        }
        String text = c == null ? null : "log".equals(type) ? c.log : "out".equals(type) ? c.out : null;
        if (text == null) send(ex, 404, "text/plain", "no such file", null);
        else send(ex, 200, "application/octet-stream", text, "cmd_" + c.id + "." + type);
    }

    /** What the agent reports: register, heartbeat or a command's result. Null when unknown. */
    private synchronized Object agentSaid(String what, JsonObject body) {
        Map<String, Object> answer = new HashMap<>();
        if (what.equals("register")) {
            String id = body.get("registration_request_id").getAsString();
            Request r = requests.stream().filter(x -> x.id.equals(id) && x.status.equals("CREATED")).findFirst().orElse(null);
            if (r == null) return null;
            Agent a = new Agent();
            a.guid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            a.group = r.group;
            a.requestId = r.id;
            a.machineName = body.get("machine_name").getAsString();
            a.machineId = body.get("machine_id").getAsString();
            a.os = body.get("os").getAsString();
            a.ip = body.get("ip").getAsString();
            agents.add(0, a);
            r.status = "REGISTERED";
            r.updated = now();
            answer.put("guid", a.guid);
        }
        Agent a = agent(body.has("guid") ? body.get("guid").getAsString() : answer.get("guid").toString());
        if (a == null) return null;
        a.version = body.get("version").getAsString();
        a.lastHeartbeat = LocalDateTime.now();
        if (what.equals("register")) a.status = "Running";
        else if (what.equals("heartbeat")) {
            a.status = body.get("status").getAsString();
            List<Map<String, String>> handed = new ArrayList<>();
            for (Command c : commands) {
                if (c.guid.equals(a.guid) && c.shown && !c.sent && a.status.equals("Running")) {
                    c.sent = true;
                    Map<String, String> m = new LinkedHashMap<>();
                    m.put("id", c.id);
                    m.put("module", c.module);
                    m.put("action", c.action);
                    if (c.version != null) m.put("version", c.version);
                    handed.add(0, m);
                }
            }
            answer.put("commands", handed);
        } else if (what.equals("result")) {
            Command c = command(body.get("id").getAsString());
            if (c == null) return null;
            c.status = body.get("status").getAsString();
            c.log = body.get("log").getAsString();
            c.out = body.get("out").getAsString();
            c.updated = now();
            notifyAll();
        } else if (!what.equals("register")) return null;
        return answer;
    }

    // ----- what the pages show -----

    private synchronized List<Map<String, String>> rows(String form, String grid) throws InterruptedException {
        List<Map<String, String>> rows = new ArrayList<>();
        if ("SubBootstrapRequestsGrid".equals(grid)) {
            for (Request r : requests) {
                if (r.group.equals(group)) rows.add(row("ARRIdGridColumn", r.id, "ARRStatusGridColumn", r.status, "CreatedByColumn", r.createdBy,
                    "CreateDateGridColumn", r.created, "UpdateDateGridColumn", r.updated));
            }
        } else if ("subAgentsGrid".equals(grid) || "CSPUSGAgents".equals(form) && "FormCollectionGrid".equals(grid)) {
            boolean all = "CSPUSGAgents".equals(form);
            for (Agent a : agents) {
                if (all) rows.add(row("GUIDGridCol", "link:" + a.guid, "StatusGridCol", a.status, "VersionGridCol", a.version, "OSGridCol", a.os,
                    "AgentNodeIpGridCol", a.ip, "AgentNodeNameGridCol", a.machineName, "USGNameGridCol", a.group,
                    "LastHeartBeatAtGridCol", a.lastHeartbeat.format(DATE)));
                else if (a.group.equals(group)) rows.add(row("subAgentsGUIDSubGridCol", "link:" + a.guid, "subAgentsStatusSubGridCol", a.status,
                    "subAgentsAgentMachineIdSubGridCol", a.machineId, "subAgentsAgentMachineNameSubGridCol", a.machineName,
                    "subAgentsHeartbeatSubGridCol", a.lastHeartbeat.format(DATE)));
            }
        } else if ("CommandsGrid".equals(grid)) {
            awaitAnswers();
            for (Command c : commands) {
                if (!c.guid.equals(selectedAgent)) continue;
                rows.add(row("CommandsModuleGridCol", c.module, "CommandsIDSubGridCol", "link:" + c.id, "CommandsActionSubGridCol", c.action,
                    "CommandsStatusSubGridCol", c.status, "CommandsCategorySubGridCol", c.category,
                    "CommandsCreateDateSubGridCol", c.created, "CommandsUpdateDateGridCol", c.updated));
                c.shown = true;
            }
        }
        return rows;
    }

    private synchronized String label(String name) throws InterruptedException {
        awaitAnswers();
        Agent a = agent(selectedAgent);
        Command c = command(selectedCommand);
        switch (String.valueOf(name)) {
            case "VersionEdit": return a == null ? null : a.version;
            case "GUIDEdit": return a == null ? null : a.guid;
            case "AgentStatusEdit": return a == null ? null : a.status;
            case "CommandIdEdit": return c == null ? null : c.id;
            case "CommandStatusEdit": return c == null ? null : c.status;
            default: return null;
        }
    }

    /** Waits (at most 5 s) until a running selected agent has answered the commands a page showed it. */
    private void awaitAnswers() throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            Agent a = agent(selectedAgent);
            boolean waiting = a != null && "Running".equals(a.status)
                && commands.stream().anyMatch(c -> c.guid.equals(a.guid) && c.shown && c.status.equals("QUEUED"));
            if (!waiting) return;
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
    }

    private Agent agent(String guid) {
        return agents.stream().filter(a -> a.guid.equals(guid)).findFirst().orElse(null);
    }

    private Command command(String id) {
        return commands.stream().filter(c -> c.id.equals(id)).findFirst().orElse(null);
    }

    private static Map<String, String> row(String... columnsAndTexts) {
        Map<String, String> row = new LinkedHashMap<>();
        for (int i = 0; i < columnsAndTexts.length; i += 2) row.put(columnsAndTexts[i], columnsAndTexts[i + 1]);
        return row;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static void send(HttpExchange ex, int status, String type, Object body, String attachment) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        if (attachment != null) ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + attachment + "\"");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }
}
