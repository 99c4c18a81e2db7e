package org.tormerio;

import org.tormerio.common.types.Word32;
import org.tormerio.pojo.PrivShortStats;

/**
 * A short example of the library against a node: prints the latest block number, the gas price,
 * the balance of an address and the node's short stats.
 * Run: Example <node URL> <address>
 */
public class Example {
    /**
     * args[0] is the node URL and args[1] the address. With fewer arguments this throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void main(String[] args) throws Exception {
        AionAPI api = new AionAPI(new HttpProvider(args[0], 4), 10);
        System.out.println("block number: " + api.aion_blockNumber().get());
        System.out.println("gas price:    " + api.aion_gasPrice().get());
        System.out.println("balance:      " + api.aion_getBalance(new Word32(args[1])).get());
        PrivShortStats.AionShortStats stats = api.priv_shortStats().get();
        System.out.println("short stats:  version " + stats.getVersion() + ", genesis " + stats.getGenesisHash()
                + ", best block at " + stats.getTimestampUTC());
    }
}
