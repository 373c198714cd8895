// Stand-in for what the portal does after the multi-tenant jobs' own actions (the real portal can't
// be had here): it reacts to the lines the pages submit by changing the grids and labels the pages
// read on their next refresh, search or form open, as the portal's background work would.
//   Suite wizard Provision     the picked products appear in the suite's environments grid, a recent
//                              action IN PROGRESS, datasources PROVISIONED, the tenant NEW
//   Clone wizard Clone         a recent action "Clone scheduled for <date> in window <window>"
//   Datasource wizard Provision  every datasource that is not PROVISIONED goes PROVISIONING, then
//                              PROVISIONED when the portal's work is done (a few seconds)
//   Provision Tenant           the tenant is NEW
//   Activation (change request saved)  the tenant is UPDATING, then ACTIVE when the work is done
//   Application Farms Provision + tenant wizard Finish  a new customer environment
//                              <customer>_<farm's product>_<type> without an ID yet ("-"), its
//                              datasource PROVISIONING, then PROVISIONED when the work is done, the
//                              tenant NEW
//   Customer Environments Search  the environments grid shows the environments whose name holds
//                              the text; those without an ID get one
// Each customer environment (made by the tenant wizard's Finish, or seeded by a caller in EnvGrid,
// which then takes the grid1 rows named after it and the StatusEdit shown at its first search) keeps
// its own datasources and tenant status: searching it, or opening it from a suite, shows them in
// grid1 and StatusEdit, and the datasource wizard, Provision Tenant and an activation change those
// of the environment shown when the job acted, even when the work ends after another is shown.
// The final statuses reach the page without a click: Customer Environments' datasources grid and
// tenant status re-read themselves every second (data-poll), as the jobs' status waits expect.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class MultiTenantRules {

    /** How long the portal's background work (an activation, a datasource provisioning) takes. */
    static final int WORK_SECONDS = 4;
    private static MultiTenantRules current;

    private final PortalStandIn portal;
    private final ScheduledExecutorService work = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "portal-work");
        t.setDaemon(true);
        return t;
    });
    private final List<String> pickedVersions = new ArrayList<>();
    private final Map<String, Map<String, String>> environments = new LinkedHashMap<>();
    /** The environment whose datasources and tenant status grid1 and StatusEdit show (null: none yet). */
    private String shown;
    /** The datasources and tenant status of the other environments, kept while they are not shown. */
    private final Map<String, List<Map<String, String>>> datasourcesOf = new HashMap<>();
    private final Map<String, String> statusOf = new HashMap<>();
    private String farmProduct;
    private int nextId = 1001;

    private MultiTenantRules(PortalStandIn portal) {
        this.portal = portal;
    }

    public static void install(PortalStandIn portal) {
        current = new MultiTenantRules(portal);
        portal.onSubmit(current::react);
    }

    /** The rules installed last. */
    public static MultiTenantRules current() {
        return current;
    }

    /** The tenant status of customer environment NAME. */
    public synchronized String status(String name) {
        return Objects.equals(name, shown) ? portal.label("StatusEdit") : statusOf.get(name);
    }

    private synchronized void react(String line) {
        int colon = line.indexOf(": ");
        if (colon < 0) {
            return;
        }
        String form = line.substring(0, colon);
        List<String[]> fields = new ArrayList<>();
        for (String pair : line.substring(colon + 2).split("; ")) {
            int eq = pair.indexOf('=');
            fields.add(eq < 0 ? new String[] {pair, ""} : new String[] {pair.substring(0, eq), pair.substring(eq + 1)});
        }
        String action = form + ": " + fields.get(0)[0];
        switch (action) {
            case "CSPSuiteProvisionWizard: clicked SubProductGrid.ProductVersionGridCol":
                pickedVersions.add(fields.get(0)[1]);
                break;
            case "CSPSuiteProvisionWizard: pressed ProvisionBtn":
                suiteProvisioned(fields);
                break;
            case "CSPSuiteCloneWizard: pressed CloneBtn":
                recentAction("Clone scheduled for " + value(fields, "ScheduleDateCombo") + " in window " + value(fields, "JobWindowDropList"));
                break;
            case "CSPDatasourceProvisioningType: pressed btnProvision":
                datasources(shown, "PROVISIONING", false);
                provisioned(shown);
                break;
            case "CSPCustomerEnvironments: pressed btnProvision":
                portal.setLabel("StatusEdit", "NEW");
                break;
            case "CSPChangeRequestReason: pressed btnSave":
                portal.setLabel("StatusEdit", "UPDATING");
                String environment = shown;
                work.schedule(() -> activated(environment), WORK_SECONDS, TimeUnit.SECONDS);
                break;
            case "CSPApplicationFarmInstances: pressed buttonProvision":
                farmProduct = null;
                for (Map<String, String> farm : rows("AppFarmGrid")) {
                    if (text(farm.get("AppFarmGridCol")).toLowerCase().contains(value(fields, "SearchEdit").toLowerCase())) {
                        farmProduct = text(farm.get("ProductGridCol"));
                        break;
                    }
                }
                break;
            case "CSPTenantProvisionWizard: pressed buttonFinish":
                tenantProvisioned(value(fields, "editCustomerName") + "_" + (farmProduct == null ? "" : farmProduct + "_") + value(fields, "editType"));
                break;
            case "CSPCustomerEnvironments: pressed SearchButton":
                search(value(fields, "SearchEdit"));
                break;
            case "CSPSuiteInstances: clicked SuiteSubVersionsGrid.CustEnvGridCol":
                if (environments.containsKey(fields.get(0)[1])) {
                    show(fields.get(0)[1]);
                }
                break;
            default:
                break;
        }
    }

    private void suiteProvisioned(List<String[]> fields) {
        List<Map<String, String>> environmentsOfSuite = rows("SuiteSubVersionsGrid");
        List<Map<String, String>> products = rows("SubProductGrid");
        for (String version : pickedVersions) {
            for (Map<String, String> product : products) {
                if (version.equals(product.get("ProductVersionGridCol"))) {
                    products.remove(product);
                    String name = product.get("ProductGridCol");
                    environmentsOfSuite.add(row("ProductGridCol", name, "CustEnvGridCol",
                        "link:" + name.replaceAll("\\W+", "") + "_" + value(fields, "TypeDropList")));
                    break;
                }
            }
        }
        pickedVersions.clear();
        portal.setRows("SuiteSubVersionsGrid", environmentsOfSuite);

        List<Map<String, String>> datasources = new ArrayList<>();
        for (String[] field : fields) {
            if (field[0].equals("DynamicFormPageAppFarmDropList")) {
                datasources.add(row("DSNameGridColumn", field[1], "DSProvisionStatusgridColumn", "PROVISIONED"));
            }
        }
        recentAction("Provisioning submitted for " + datasources.size() + " tenant(s)");
        portal.setRows("grid1", datasources);
        portal.setLabel("StatusEdit", "NEW");
    }

    private void tenantProvisioned(String name) {
        Map<String, String> environment = row("EnvIDGridCol", "-", "CustEnvGridCol", "link:" + name);
        environments.put(name, environment);
        List<Map<String, String>> listed = rows("EnvGrid");
        listed.add(environment);
        portal.setRows("EnvGrid", listed);
        datasourcesOf.put(name, listOf(row("DSNameGridColumn", name, "DSProvisionStatusgridColumn", "PROVISIONING")));
        statusOf.put(name, "NEW");
        show(name);
        provisioned(name);
    }

    private void search(String text) {
        for (Map<String, String> seeded : rows("EnvGrid")) {
            String name = text(seeded.get("CustEnvGridCol"));
            if (environments.putIfAbsent(name, seeded) == null) {
                List<Map<String, String>> own = new ArrayList<>();
                for (Map<String, String> datasource : rows("grid1")) {
                    if (text(datasource.get("DSNameGridColumn")).startsWith(name)) {
                        own.add(datasource);
                    }
                }
                datasourcesOf.put(name, own);
                statusOf.put(name, portal.label("StatusEdit"));
            }
        }
        List<Map<String, String>> found = new ArrayList<>();
        for (Map.Entry<String, Map<String, String>> environment : environments.entrySet()) {
            if (environment.getKey().toLowerCase().contains(text.toLowerCase())) {
                if (text(environment.getValue().get("EnvIDGridCol")).length() <= 1) {
                    environment.getValue().put("EnvIDGridCol", "CE" + nextId++);
                }
                found.add(environment.getValue());
            }
        }
        portal.setRows("EnvGrid", found);
        if (!found.isEmpty()) {
            show(text(found.get(0).get("CustEnvGridCol")));
        }
    }

    /** Shows environment NAME's datasources and tenant status, keeping those of the one shown before. */
    private void show(String name) {
        if (shown != null && !shown.equals(name)) {
            datasourcesOf.put(shown, rows("grid1"));
            statusOf.put(shown, portal.label("StatusEdit"));
        }
        shown = name;
        if (datasourcesOf.containsKey(name)) {
            portal.setRows("grid1", datasourcesOf.remove(name));
            portal.setLabel("StatusEdit", statusOf.remove(name));
        }
    }

    /** The portal's work on ENVIRONMENT's datasources is done when WORK_SECONDS have passed. */
    private void provisioned(String environment) {
        work.schedule(() -> datasources(environment, "PROVISIONED", true), WORK_SECONDS, TimeUnit.SECONDS);
    }

    private synchronized void activated(String environment) {
        if ("UPDATING".equals(status(environment))) {
            if (Objects.equals(environment, shown)) {
                portal.setLabel("StatusEdit", "ACTIVE");
            } else {
                statusOf.put(environment, "ACTIVE");
            }
        }
    }

    /** ENVIRONMENT's datasources that are PROVISIONING (onlyFrom) or not PROVISIONED go STATUS. */
    private synchronized void datasources(String environment, String status, boolean onlyFrom) {
        boolean onPage = Objects.equals(environment, shown);
        List<Map<String, String>> rows = onPage ? rows("grid1") : datasourcesOf.get(environment);
        for (Map<String, String> row : rows) {
            String current = row.get("DSProvisionStatusgridColumn");
            if (onlyFrom ? "PROVISIONING".equals(current) : !"PROVISIONED".equals(current)) {
                row.put("DSProvisionStatusgridColumn", status);
            }
        }
        if (onPage) {
            portal.setRows("grid1", rows);
        }
    }

    private void recentAction(String message) {
        List<Map<String, String>> actions = rows("RecentActionsGrid");
        actions.add(0, row("RecentMessageGridCol", message, "RecentStatusGridCol", "IN PROGRESS"));
        portal.setRows("RecentActionsGrid", actions);
    }

    /** Copies of grid G's rows as last set. */
    private List<Map<String, String>> rows(String grid) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> row : portal.rows(grid)) {
            rows.add(new LinkedHashMap<>(row));
        }
        return rows;
    }

    private static String value(List<String[]> fields, String name) {
        for (String[] field : fields) {
            if (field[0].equals(name)) {
                return field[1];
            }
        }
        return "";
    }

    /** A cell's shown text ("link:X" shows X). */
    private static String text(String cell) {
        return cell == null ? "" : cell.startsWith("link:") ? cell.substring(5) : cell;
    }

    private static Map<String, String> row(String... columnsAndTexts) {
        Map<String, String> row = new LinkedHashMap<>();
        for (int i = 0; i < columnsAndTexts.length; i += 2) {
            row.put(columnsAndTexts[i], columnsAndTexts[i + 1]);
        }
        return row;
    }

    private static List<Map<String, String>> listOf(Map<String, String> row) {
        List<Map<String, String>> rows = new ArrayList<>();
        rows.add(row);
        return rows;
    }
}
