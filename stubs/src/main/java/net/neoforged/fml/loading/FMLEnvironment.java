// Stand-in for FML's net.neoforged.fml.loading.FMLEnvironment: the production flag.
package net.neoforged.fml.loading;

public final class FMLEnvironment {
    // Set by the launcher; production unless it says otherwise.
    public static boolean production = true;

    private FMLEnvironment() {}

    public static boolean isProduction() {
        return production;
    }
}
