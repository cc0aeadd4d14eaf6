/*
 * A Callable whose call returns String.valueOf of the constructor's Biome, so null yields "null".
 */
package flashy;

import java.util.concurrent.Callable;

class BiomeInfo$2 implements Callable {
    private final Biome biome;

    BiomeInfo$2(Biome biome) {
        this.biome = biome;
    }

    @Override
    public String call() throws Exception {
        return String.valueOf(biome);
    }
}
