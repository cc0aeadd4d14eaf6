/*
 * Supplies the held Biome's string form through Callable, giving "null" when the biome is null.
 */
package flashy;

import java.util.concurrent.Callable;

class BiomeInfo$1 implements Callable {
    private final Biome biome;

    @Override
    public String call() throws Exception {
        return String.valueOf(biome);
    }

    BiomeInfo$1(Biome biome) {
        this.biome = biome;
    }
}
