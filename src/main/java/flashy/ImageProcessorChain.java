/*
 * Joins the ImageProcessor operations and Resettable's reset into one type.
 */
package flashy;

public interface ImageProcessorChain extends ImageProcessor,Resettable { }
