// Stand-in for FTB Teams' FTBTeamsAPI: the entry point to the team manager, loaded while a server runs.
package dev.ftb.mods.ftbteams.api;

public final class FTBTeamsAPI {
    private static final API API = new API();

    private FTBTeamsAPI() {}

    public static API api() { return API; }

    public static final class API {
        TeamManager manager;

        public boolean isManagerLoaded() { return manager != null; }

        public TeamManager getManager() { return manager; }
    }
}
