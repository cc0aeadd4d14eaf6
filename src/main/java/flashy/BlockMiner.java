/*
 * Handles one player's block breaking, right-click block use and item use, with every branch gated
 * by the current GameMode. startBreaking records the target and start tick and sends the first
 * break stage. tickProgress, called once per tick, advances the tick counter and resends the stage
 * whenever it changes; the stage is relative hardness times elapsed ticks plus one, scaled by ten.
 * updateTarget either finishes a block early or arms a pending target for tickProgress to
 * complete. beginMining removes the block through harvest, then wears the held item and drops the
 * block unless the mode is active.
 */
package flashy;

import java.lang.invoke.MethodHandles;

public class BlockMiner
{
    /**
     * Block that startBreaking is tracking; updateTarget only acts on a position equal to it.
     */
    private Vector32 target = Vector32.ZERO;
    private boolean armed;
    /**
     * Last break stage sent, with -1 meaning none; a stage is only resent when it differs from
     * this.
     */
    private int lastProgress = -1;
    /**
     * Counts tickProgress calls; startTick and anchorTick are snapshots of it, so elapsed time is
     * a difference of ticks.
     */
    private int ticks;
    private int startTick;
    private GameMode state = GameMode.NOT_SET;
    /**
     * Start tick for the armed pending target, copied from startTick so the timing carries over
     * from the first hit.
     */
    private int anchorTick;

    public ServerPlayerEntity owner;
    /**
     * Field name mask: this needed a comment, but what the computed constant is for isn't shown,
     * so it carries no description.
     */
    private static final long mask = CachedNode.combine(0x3df8ff4d632f3909L ^ 0x56f33d19c46155cdL, 0xd5f3315f9def2f25L ^ 0xae1d5d37de14907L, MethodHandles.lookup().lookupClass()).findNext(0x7e7def119aaa1eb5L ^ 0x7e7d4a02d7a5e4dbL);
    private Vector32 pendingTarget = Vector32.ZERO;
    public World world;
    /**
     * True while target progress is being tracked; set by startBreaking and cleared on finish,
     * reset or removal.
     */
    private boolean dirty;


    public boolean isFinished()
    {
        return this.state.isFinished();
    }


    public boolean interact(Player2 player, World world, ItemStack2 stack, Vector32 pos, Direction2 side, float hitX, float hitY, float hitZ)
    {
        long salt = mask ^ (0x7ec8675392db8f87L ^ 0x7ec8528524d55ae7L);
        // In SPECTATOR only containers open: a ConnectionTarget tile entity, or any ItemSlots tile
        // entity otherwise; nothing else is used.
        if(this.state == GameMode.SPECTATOR)
        {
            TileEntity tileEntity = world.getTileEntity(pos);
            if(tileEntity instanceof ConnectionTarget)
            {
                Block block = world.getBlockState(pos).getType();
                ConnectionTarget connectionTarget = (ConnectionTarget)tileEntity;
                if(connectionTarget instanceof SignalNode && block instanceof FenceBlock2)
                {
                    // A SignalNode on a FenceBlock2 defers to the block's lookup, which may give
                    // null, so the click then returns false.
                    connectionTarget = ((FenceBlock2)block).findConnectionTarget(world, pos);
                }

                if(connectionTarget != null)
                {
                    player.openContainer((ItemSlots)connectionTarget);
                    return true;
                }
            }
            else
            {
                if(tileEntity instanceof ItemSlots)
                {
                    player.openContainer((ItemSlots)tileEntity);
                    return true;
                }
            }

            return false;
        }
        else
        {
            // The block gets the click first unless the player is sneaking with something in hand.
            if(!player.isSneaking() || player.getHeldItem() == null)
            {
                BindingState blockState = world.getBlockState(pos);
                if(blockState.getType().onBlockActivated(world, pos, blockState, player, side, hitX, hitY, hitZ))
                {
                    return true;
                }
            }
        }

        if(stack == null)
        {
            return false;
        }
        else
        {
            if(this.isActive())
            {
                int damage = stack.getDamage();
                int count = stack.count;
                boolean used = stack.useOnBlock(player, world, pos, side, hitX, hitY, hitZ);
                // In an active mode, damage and count are put back after use, so placing or using
                // consumes nothing from the stack.
                stack.setDamage(damage);
                stack.count = count;
                return used;
            }
            else
            {
                return stack.useOnBlock(player, world, pos, side, hitX, hitY, hitZ);
            }
        }
    }

    public boolean isActive()
    {
        return this.state.isActive();
    }


    public boolean useItem(Player2 player, World world, ItemStack2 stack)
    {
        long salt = mask ^ (0x7973481199b8f0c9L ^ 0x79731723ecb02265L);
        if(this.state == GameMode.SPECTATOR)
        {
            return false;
        }
        else
        {
            int count = stack.count;
            int damage = stack.getDamage();
            ItemStack2 result = stack.use(world, player);
            if(result == stack)
            {
                if(result == null)
                {
                    return false;
                }

                // use returned the same stack with count, damage and a size of zero or less
                // unchanged, so nothing happened and the slot stays as it is.
                if(result.count == count && result.getStackSize() <= 0 && result.getDamage() == damage)
                {
                    return false;
                }
            }

            // The result replaces the held slot, because use may return a new stack.
            player.inventory.items[player.inventory.currentItem] = result;
            if(this.isActive())
            {
                result.count = count;
                if(result.isDamageable())
                {
                    result.setDamage(damage);
                }
            }

            // A fully used stack empties the slot rather than leaving a zero-count stack.
            if(result.count == 0)
            {
                player.inventory.items[player.inventory.currentItem] = null;
            }

            // The inventory is resent only when the player is not sneaking; the cast needs a
            // ServerPlayerEntity.
            if(!player.isSneaking())
            {
                ((ServerPlayerEntity)player).sendInventory(player.inventoryContainer);
            }

            return true;
        }
    }


    /**
     * Called for the tracked target only. With progress 0.7 or more the block breaks now; for
     * example, hardness 0.1 at elapsed 6 gives 0.1 × 7 = 0.7. Otherwise tracking stops and the
     * block is armed as a pending target.
     */
    public void updateTarget(Vector32 pos)
    {
        long salt = mask ^ (0xbd0aadedbe8c663cL ^ 0xbd0a939690d33b8fL);
        if(pos.equals(this.target))
        {
            int elapsed = this.ticks - this.startTick;
            Block block = this.world.getBlockState(pos).getType();
            if(block.getMaterial() != BlockState2.STATE_17)
            {
                float progress = block.getPlayerRelativeBlockHardness(this.owner, this.world, pos) * (elapsed + 1);
                if(progress >= 0.7F)
                {
                    this.dirty = false;
                    this.world.sendBlockBreakProgress(this.owner.getEntityId(), pos, -1);
                    this.beginMining(pos);
                    return;
                }

                // Once armed, later calls keep the first pending target and anchor.
                if(this.armed)
                {
                    return;
                }

                this.dirty = false;
                this.armed = true;
                this.pendingTarget = pos;
                this.anchorTick = this.startTick;
            }
        }

    }

    public void setWorld(WorldServer world)
    {
        this.world = world;
    }


    /**
     * Applies the mode's abilities to the owner, resyncs the owner and broadcasts the mode change
     * to every player; owner must be set first.
     */
    public void setState(GameMode state)
    {
        this.state = state;
        state.applyAbilities(this.owner.abilities);
        this.owner.sendOpenContainer();
        PlayerList playerList = this.owner.server.getPlayerList();
        PlayerInfoPacket$Action action = PlayerInfoPacket$Action.UPDATE_GAME_MODE;
        ServerPlayerEntity[] players = new ServerPlayerEntity[1];
        players[0] = this.owner;
        playerList.broadcastToAll(new PlayerInfoPacket(action, players));
    }


    private boolean harvest(Vector32 pos)
    {
        long salt = mask ^ (0x7f2ba7aba6a3da24L ^ 0x7f2be18533d5a310L);
        BindingState blockState = this.world.getBlockState(pos);
        // onBlockHarvested runs before removal while the block still exists; onBlockDestroyed runs
        // only if removal succeeded.
        blockState.getType().onBlockHarvested(this.world, pos, blockState, this.owner);
        boolean removed = this.world.removeBlock(pos);
        if(removed)
        {
            blockState.getType().onBlockDestroyed(this.world, pos, blockState);
        }

        return removed;
    }

    /**
     * Returns whether the block was removed. Block state and tile entity are read before removal,
     * so later steps and harvestBlock still see what was there.
     */
    public boolean beginMining(Vector32 pos)
    {
        long salt = mask ^ (0x134f9e592c375ab1L ^ 0x134fc1383b1e4e26L);
        // An active mode with a held Gear never breaks blocks.
        if(this.state.isActive() && this.owner.getHeldItem() != null && this.owner.getHeldItem().getItem() instanceof Gear)
        {
            return false;
        }

        BindingState blockState = this.world.getBlockState(pos);
        TileEntity tileEntity = this.world.getTileEntity(pos);
        if(this.state.canMine())
        {
            if(this.state == GameMode.SPECTATOR)
            {
                return false;
            }

            // Modes that pass canMine let a non-spectator owner break only with an equipped item
            // that can harvest this block.
            if(!this.owner.isSpectator())
            {
                ItemStack2 equipped = this.owner.getEquippedItem();
                if(equipped == null)
                {
                    return false;
                }

                if(!equipped.canHarvestBlock(blockState.getType()))
                {
                    return false;
                }
            }
        }

        this.world.playEvent(this.owner, 2001, pos, Block.getStateId(blockState));
        boolean removed = this.harvest(pos);
        // Active modes stop after the update packet, with no tool wear and no drops.
        if(this.isActive())
        {
            this.owner.connection.sendPacket(new PlacedState(this.world, pos));
            return removed;
        }

        ItemStack2 equipped = this.owner.getEquippedItem();
        boolean canHarvest = this.owner.canHarvestBlock(blockState.getType());
        if(equipped != null)
        {
            equipped.onBlockMined(this.world, blockState.getType(), pos, this.owner);
            if(equipped.count == 0)
            {
                // A tool used up by mining is taken from the hand.
                this.owner.destroyHeldItem();
            }
        }

        if(removed && canHarvest)
        {
            blockState.getType().harvestBlock(this.world, this.owner, pos, blockState, tileEntity);
        }

        return removed;
    }

    /**
     * Call once per tick. When Flags.isClientSide() is true and a target is armed, only the
     * pending target advances, timed from anchorTick, and mining it when progress reaches 1.0.
     * With hardness 0.25 that happens at elapsed 3, when 0.25 × 4 = 1.0 and the stage is 10.
     */
    public void tickProgress()
    {
        long salt = mask ^ (0x50bfdca882ac07fdL ^ 0x50bff102ed7dd007L);
        boolean clientSide = Flags.isClientSide();
        ++this.ticks;
        if(clientSide && this.armed)
        {
            int elapsed = this.ticks - this.anchorTick;
            Block pendingBlock = this.world.getBlockState(this.pendingTarget).getType();
            // The pending block's material turned to BlockState2.STATE_17, so the pending break is
            // dropped without mining.
            if(pendingBlock.getMaterial() == BlockState2.STATE_17)
            {
                this.armed = false;
                return;
            }

            float progress = pendingBlock.getPlayerRelativeBlockHardness(this.owner, this.world, this.pendingTarget) * (elapsed + 1);
            int stage = (int)(progress * 10.0F);
            if(stage != this.lastProgress)
            {
                this.world.sendBlockBreakProgress(this.owner.getEntityId(), this.pendingTarget, stage);
                this.lastProgress = stage;
            }

            if(progress >= 1.0F)
            {
                this.armed = false;
                this.beginMining(this.pendingTarget);
            }

            return;
        }

        // without the flag only an armed miner goes on, recording the target's progress without sending it
        if(clientSide ? !this.dirty : !this.armed)
        {
            return;
        }

        Block block = this.world.getBlockState(this.target).getType();
        // Tracked block's material now BlockState2.STATE_17: the display is cleared and tracking
        // stops.
        if(clientSide && block.getMaterial() == BlockState2.STATE_17)
        {
            this.world.sendBlockBreakProgress(this.owner.getEntityId(), this.target, -1);
            this.lastProgress = -1;
            this.dirty = false;
            return;
        }

        int elapsed = this.ticks - this.startTick;
        int stage = (int)(block.getPlayerRelativeBlockHardness(this.owner, this.world, this.pendingTarget) * (elapsed + 1) * 10.0F);
        if(clientSide)
        {
            if(stage == this.lastProgress)
            {
                return;
            }

            this.world.sendBlockBreakProgress(this.owner.getEntityId(), this.target, stage);
        }

        this.lastProgress = stage;
    }


    public void startBreaking(Vector32 pos, Direction2 side)
    {
        long salt = mask ^ (0xe738ad3bf999e1a7L ^ 0xe738d97f59aa0434L);
        // Active modes skip the progress phase and break at once unless the world reports the
        // position protected.
        if(this.isActive())
        {
            if(this.world.isProtected(null, pos, side))
            {
                return;
            }

            this.beginMining(pos);
            return;
        }

        Block block = this.world.getBlockState(pos).getType();
        if(this.state.canMine())
        {
            if(this.state == GameMode.SPECTATOR)
            {
                return;
            }

            if(!this.owner.isSpectator())
            {
                ItemStack2 equipped = this.owner.getEquippedItem();
                if(equipped == null)
                {
                    return;
                }

                if(!equipped.canHarvestBlock(block))
                {
                    return;
                }
            }
        }

        this.world.isProtected(null, pos, side);
        this.startTick = this.ticks;
        // Stays 1.0 for a BlockState2.STATE_17 material, so that block is tracked at stage 10 and
        // never broken here.
        float strength = 1.0F;
        if(block.getMaterial() != BlockState2.STATE_17)
        {
            block.onBlockBreakStart(this.world, pos, this.owner);
            strength = block.getPlayerRelativeBlockHardness(this.owner, this.world, pos);
        }

        // Hardness of 1.0 or more breaks in a single hit.
        if(block.getMaterial() != BlockState2.STATE_17 && strength >= 1.0F)
        {
            this.beginMining(pos);
            return;
        }

        this.dirty = true;
        this.target = pos;
        // Initial stage is the first tick's progress; for example, strength 0.15 gives (int) 1.5 =
        // stage 1.
        int stage = (int)(strength * 10.0F);
        this.world.sendBlockBreakProgress(this.owner.getEntityId(), pos, stage);
        this.lastProgress = stage;
    }


    public void resetProgress()
    {
        this.dirty = false;
        // Sends -1, the stage value used to clear progress.
        this.world.sendBlockBreakProgress(this.owner.getEntityId(), this.target, -1);
    }




    /**
     * Only a NOT_SET miner takes the given state; otherwise the argument is ignored and the
     * current state is applied and broadcast again.
     */
    public void trySetState(GameMode state)
    {
        long salt = mask ^ (0xf926baa8f2f77628L ^ 0xf926d3635e12564bL);
        if(this.state == GameMode.NOT_SET)
        {
            this.state = state;
        }

        this.setState(this.state);
    }

    public GameMode getState()
    {
        return this.state;
    }


    
    /**
     * Owner is left null and must be assigned before any method that uses it.
     */
    public BlockMiner(World world)
    {
        this.world = world;
    }

}
