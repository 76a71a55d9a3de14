/*
 * Client entry point whose initializer does no work.
 */
package lorvotro;

import net.fabricmc.api.ClientModInitializer;

public class EverwildHorizonsClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
    }
}
