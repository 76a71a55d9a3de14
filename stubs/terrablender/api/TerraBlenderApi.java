package terrablender.api;

/**
 * Stand-in for TerraBlender's TerraBlenderApi: the entry point called once TerraBlender is ready.
 */
public interface TerraBlenderApi {

    void onTerraBlenderInitialized();
}
