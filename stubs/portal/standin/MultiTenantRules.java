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
//                              datasource PROVISIONED, the tenant NEW
//   Customer Environments Search  the environments grid shows the environments whose name holds
//                              the text; those without an ID get one
// The final statuses reach the page without a click: Customer Environments' datasources grid and
// tenant status re-read themselves every second (data-poll), as the jobs' status waits expect.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class MultiTenantRules {

    /** How long the portal's background work (an activation, a datasource provisioning) takes. */
    static final int WORK_SECONDS = 4;

    private final PortalStandIn portal;
    private final ScheduledExecutorService work = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "portal-work");
        t.setDaemon(true);
        return t;
    });
    private final List<String> pickedVersions = new ArrayList<>();
    private final Map<String, Map<String, String>> environments = new LinkedHashMap<>();
    private String farmProduct;
    private int nextId = 1001;

    private MultiTenantRules(PortalStandIn portal) {
        this.portal = portal;
    }

    public static void install(PortalStandIn portal) {
        portal.onSubmit(new MultiTenantRules(portal)::react);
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
                datasources("PROVISIONING", false);
                work.schedule(() -> datasources("PROVISIONED", true), WORK_SECONDS, TimeUnit.SECONDS);
                break;
            case "CSPCustomerEnvironments: pressed btnProvision":
                portal.setLabel("StatusEdit", "NEW");
                break;
            case "CSPChangeRequestReason: pressed btnSave":
                portal.setLabel("StatusEdit", "UPDATING");
                work.schedule(() -> {
                    if ("UPDATING".equals(portal.label("StatusEdit"))) {
                        portal.setLabel("StatusEdit", "ACTIVE");
                    }
                }, WORK_SECONDS, TimeUnit.SECONDS);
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
        List<Map<String, String>> shown = rows("EnvGrid");
        shown.add(environment);
        portal.setRows("EnvGrid", shown);
        portal.setRows("grid1", listOf(row("DSNameGridColumn", name, "DSProvisionStatusgridColumn", "PROVISIONED")));
        portal.setLabel("StatusEdit", "NEW");
    }

    private void search(String text) {
        for (Map<String, String> shown : rows("EnvGrid")) {
            environments.putIfAbsent(text(shown.get("CustEnvGridCol")), shown);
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
    }

    private synchronized void datasources(String status, boolean onlyFrom) {
        List<Map<String, String>> rows = rows("grid1");
        for (Map<String, String> row : rows) {
            String current = row.get("DSProvisionStatusgridColumn");
            if (onlyFrom ? "PROVISIONING".equals(current) : !"PROVISIONED".equals(current)) {
                row.put("DSProvisionStatusgridColumn", status);
            }
        }
        portal.setRows("grid1", rows);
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
