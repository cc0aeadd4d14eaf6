/*
 * Container listener that reacts only to single-slot changes, forwarding each changed stack and
 * its slot number to the client's controller. List updates, resizes and container updates do
 * nothing.
 */
package flashy;

import java.util.List;

public class PanelListener implements ContainerListener{
    @Override
    public void	onUpdate(BlockAllocator paramContainer, List paramList){
    }

    @Override
    public void	onSlotChanged(BlockAllocator paramContainer, int paramInt, ItemStack2 paramItemStack){
      this.client.controller.sendItemSlot(paramItemStack, paramInt);
    }

    @Override
    public void	onResize(BlockAllocator paramContainer, int paramInt1, int paramInt2){
    }

    @Override
    public void	onUpdate(BlockAllocator paramContainer, ItemSlots paramItemContainer){
    }    
    private final GameClient2 client;
    public PanelListener(GameClient2 client2){
      this.client = client2;

    }
}
