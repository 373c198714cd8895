// Stand-in for what the portal does after the single-tenant deployment (GDE) jobs' own actions (the
// real portal can't be had here), for the forms of stubs/portal/www/forms/gde*.html. The deployment
// stack form shows one stack (labels StackNameEdit, StackTypeEdit, StackStatusEdit,
// StackCustomerEdit, as a test or a launch set them). A launch (wizard Finish with the terms
// agreed), start, stop, restart (confirmed with the stack's name) or delete puts the stack in a
// passing state, and the next refresh of the stack form shows where it went: Started, Stopped or
// Terminated. An admin function launched with CONFIRM goes Queued, then Running and Success on the
// next two refreshes; a whitelisted IP goes PENDING, then PROCESSED on the next refresh, and a
// deleted one DELETING, then gone; the deployment agent's job history (FormCollectionGrid of
// CSPDeploymentAgentJobHistory) gains a run every 5 minutes after its newest, on refresh. The
// search dialogs (admin functions, users to authorize) show the rows of their grid, as a test set
// them, that hold the searched text.
package standin;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GdeRules {

    /** Labels of the deployment stack form. */
    public static final String NAME = "StackNameEdit", TYPE = "StackTypeEdit", STATUS = "StackStatusEdit",
        CUSTOMER = "StackCustomerEdit";

    /** Dates as the GDE grids show them. */
    public static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm:ss");

    /** The IP address a whitelist request adds (the browser's, as this server sees it). */
    public static final String CLIENT_IP = "127.0.0.1";

    private final PortalStandIn portal;
    /** The stack status the next refresh shows, or null. */
    private String pending;
    /** The stack form's last Start or Stop press. */
    private String stackPress;
    /** The admin function picked in the selection dialog. */
    private String pickedFunction;
    /** Grid to "column=text" of its last clicked cell. */
    private final Map<String, String> clicked = new HashMap<>();
    /** Grid to the rows a test set on it (what its search looks through), and to what the last search showed. */
    private final Map<String, List<Map<String, String>>> catalogue = new HashMap<>(), shown = new HashMap<>();

    private GdeRules(PortalStandIn portal) {
        this.portal = portal;
    }

    public static void install(PortalStandIn portal) {
        portal.onSubmit(new GdeRules(portal)::submitted);
    }

    /** A status as the stack form shows it: its icon, then its text. */
    public static String status(String text) {
        String icon = text.equals("Started") || text.equals("Stopped") || text.equals("Terminated") ? text : "Pending";
        return "img:gdedeploy/" + icon + ".png " + text;
    }

    private synchronized void submitted(String line) {
        int colon = line.indexOf(": ");
        if (colon < 0) {
            return;
        }
        String form = line.substring(0, colon);
        String[] parts = line.substring(colon + 2).split("; ");
        Map<String, String> fields = new HashMap<>();
        for (int i = 1; i < parts.length; i++) {
            int eq = parts[i].indexOf('=');
            fields.put(eq < 0 ? parts[i] : parts[i].substring(0, eq), eq < 0 ? "" : parts[i].substring(eq + 1));
        }
        if (parts[0].startsWith("clicked ") && parts[0].contains(".") && parts[0].contains("=")) {
            String cell = parts[0].substring("clicked ".length());
            clicked.put(cell.substring(0, cell.indexOf('.')), cell.substring(cell.indexOf('.') + 1));
            if (cell.startsWith("FunctionsGrid.nameColumn=")) {
                pickedFunction = cell.substring(cell.indexOf('=') + 1);
            }
            return;
        }
        String value;
        switch (form + ": " + parts[0]) {
            case "CSPDeploymentWizard: pressed btnFinishDemo":
            case "CSPDeploymentWizard: pressed btnFinish":
                if ("checked".equals(fields.get("checkBoxAgreementTerms")) && !fields.getOrDefault("NameEdit", "").isEmpty()) {
                    portal.setLabel(NAME, fields.get("NameEdit"));
                    portal.setLabel(TYPE, parts[0].endsWith("Demo") ? "Demo" : "Production");
                    portal.setLabel(CUSTOMER, "");
                    move("Launching", "Started");
                }
                break;
            case "CSPDeploymentStack: pressed btnStart":
            case "CSPDeploymentStack: pressed btnStop":
                stackPress = parts[0].substring("pressed ".length());
                if (stackPress.equals("btnStop") && "Demo".equals(portal.label(TYPE))) {
                    move("Stopping", "Stopped");
                }
                break;
            case "CSPDeploymentStackScheduleOptions: pressed btnSave":
                if ("btnStart".equals(stackPress) && !fields.getOrDefault("stopHoursComboBox", "").isEmpty()) {
                    move("Starting", "Started");
                }
                stackPress = null;
                break;
            case "CSPStartOrStopDeployment: pressed buttonStartOrStop":
                if (confirmed(fields.get("editUserInput")) && stackPress != null) {
                    if (stackPress.equals("btnStop")) {
                        move("Stopping", "Stopped");
                    } else {
                        move("Starting", "Started");
                    }
                }
                stackPress = null;
                break;
            case "CSPSelectRestartOption: pressed SubmitBtn":
                if (confirmed(fields.get("editRestartConfirm"))) {
                    move("Restarting", "Started");
                }
                break;
            case "CSPDeploymentStack: pressed btnDelete":
                move("Terminating", "Terminated");
                break;
            case "CSPDeploymentStack: pressed refreshButton":
                refreshed();
                break;
            case "CSPAssignDeploymentToCustomer: pressed btnOK":
                value = fields.getOrDefault("comboBoxCustomer", "");
                if (!value.isEmpty()) {
                    portal.setLabel(CUSTOMER, value);
                }
                break;
            case "CSPAuthorizeUsersForDeployment: pressed SearchButton":
                search("UsersGrid", fields.getOrDefault("SearchEdit", ""));
                break;
            case "CSPAdminFunctionSelection: pressed searchButton":
                search("FunctionsGrid", fields.getOrDefault("searchEdit", ""));
                break;
            case "CSPConfirmAdminFunction: pressed SubmitButton":
                if (pickedFunction != null && "CONFIRM".equalsIgnoreCase(fields.get("ConfirmActionEdit"))) {
                    Map<String, String> run = new LinkedHashMap<>();
                    run.put("functionNameColumn", pickedFunction);
                    run.put("adminFunctionStatus", "Queued");
                    run.put("createdDateColumn", now());
                    prepend("AdminFunctionsGrid", run);
                }
                pickedFunction = null;
                break;
            case "CSPAddUserDeploymentRdpIp: pressed ContinueButton":
                Map<String, String> ip = new LinkedHashMap<>();
                String created = now();
                ip.put("CreateDateGridColumn", "img:gdedeploy/Unchecked.png " + created);
                ip.put("CreatedDate", created);
                ip.put("IpAddressGridColumn", CLIENT_IP);
                ip.put("DescriptionGridColumn", fields.getOrDefault("DesriptionEdit", ""));
                ip.put("StatusGridColumn", "PENDING");
                prepend("RdpIpsGrid", ip);
                break;
            case "CSPDeploymentRdpIps: pressed btnDelIP":
                value = clicked.remove("RdpIpsGrid");
                if (value != null) {
                    List<Map<String, String>> rows = new ArrayList<>();
                    String column = value.substring(0, value.indexOf('=')), text = value.substring(value.indexOf('=') + 1);
                    for (Map<String, String> row : portal.rows("RdpIpsGrid")) {
                        rows.add(row = new LinkedHashMap<>(row));
                        if (text != null && text.equals(text(row.get(column)))) {
                            row.put("StatusGridColumn", "DELETING");
                            text = null;
                        }
                    }
                    portal.setRows("RdpIpsGrid", rows);
                }
                break;
            default:
                break;
        }
    }

    /** True when the typed confirmation is the stack's name, as the confirmation dialogs ask. */
    private boolean confirmed(String typed) {
        return typed != null && typed.equalsIgnoreCase(portal.label(NAME));
    }

    /** The stack shows the passing status now and the target on the next refresh. */
    private void move(String passing, String target) {
        portal.setLabel(STATUS, status(passing));
        pending = target;
    }

    private void refreshed() {
        if (pending != null) {
            portal.setLabel(STATUS, status(pending));
            pending = null;
        }
        List<Map<String, String>> runs = new ArrayList<>();
        for (Map<String, String> run : portal.rows("AdminFunctionsGrid")) {
            runs.add(run = new LinkedHashMap<>(run));
            String state = run.get("adminFunctionStatus");
            run.put("adminFunctionStatus", "Queued".equals(state) ? "Running" : "Running".equals(state) ? "Success" : state);
        }
        portal.setRows("AdminFunctionsGrid", runs);
        List<Map<String, String>> ips = new ArrayList<>();
        for (Map<String, String> ip : portal.rows("RdpIpsGrid")) {
            if (!"DELETING".equals(ip.get("StatusGridColumn"))) {
                ip = new LinkedHashMap<>(ip);
                ip.replace("StatusGridColumn", "PENDING", "PROCESSED");
                ips.add(ip);
            }
        }
        portal.setRows("RdpIpsGrid", ips);
        // The deployment agent runs its jobs every 5 minutes: the history lists the runs come due.
        List<Map<String, String>> history = portal.rows("FormCollectionGrid");
        try {
            int listed = history.size();
            while (!history.isEmpty() && history.get(0).containsKey("CreateDateGridCol")) {
                LocalDateTime next = LocalDateTime.parse(history.get(0).get("CreateDateGridCol"), DATE).plusMinutes(5);
                if (next.isAfter(LocalDateTime.now())) {
                    break;
                }
                Map<String, String> run = new LinkedHashMap<>(history.get(0));
                run.put("CreateDateGridCol", next.format(DATE));
                history.add(0, run);
            }
            if (history.size() > listed) {
                portal.setRows("FormCollectionGrid", history);
            }
        } catch (DateTimeParseException e) {
            // not a job history
        }
    }

    /** Shows the rows of the grid's catalogue (what a test last set on it) that hold the text. */
    private void search(String grid, String text) {
        List<Map<String, String>> rows = portal.rows(grid);
        if (!rows.equals(shown.get(grid))) {
            catalogue.put(grid, rows);
        }
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> row : catalogue.get(grid)) {
            for (String cell : row.values()) {
                if (text(cell).toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT))) {
                    found.add(row);
                    break;
                }
            }
        }
        portal.setRows(grid, found);
        shown.put(grid, portal.rows(grid));
    }

    private void prepend(String grid, Map<String, String> row) {
        List<Map<String, String>> rows = portal.rows(grid);
        rows.add(0, new LinkedHashMap<>(row));
        portal.setRows(grid, rows);
    }

    /** A cell's text as the page shows it (without "link:" or the image of "img:SRC text"). */
    private static String text(String cell) {
        if (cell == null) {
            return "";
        }
        if (cell.startsWith("link:")) {
            return cell.substring(5);
        }
        return cell.startsWith("img:") ? (cell.indexOf(' ') < 0 ? "" : cell.substring(cell.indexOf(' ') + 1)) : cell;
    }

    private static String now() {
        return LocalDateTime.now().format(DATE);
    }
}
