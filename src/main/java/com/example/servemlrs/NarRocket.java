/*
 * Moves an unguided rocket on the server. Each step applies drag and gravity and asks its Corridor
 * whether the rocket may move. If the corridor allows it, the rocket sweeps and advances; if not,
 * it waits, and it goes quiet after too long a wait or when it has no corridor. attach must supply
 * the corridor and budget after construction, and removal closes and releases them.
 */
package com.example.servemlrs;

import com.example.servearms.proj.BlockMode;
import com.example.servearms.proj.FlightPhase;
import com.example.servearms.proj.PhysProjectile;
import com.example.servearms.proj.ProjProps;
import com.example.servemlrs.client.MlrsFarClient;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Unguided NAR rocket that moves through a corridor and holds a slot in a flight budget. */
public final class NarRocket extends PhysProjectile{
  public static final ProjProps PROPS=new ProjProps(false,0f,400,false,5f,22f,0f,1.5f,BlockMode.WEAK,1f);
  /**
   * waiting counts consecutive ticks the corridor refused and is reset by the first accepted step.
   */
  private Corridor corridor;private FlightBudget budget;private int waiting;private boolean soundStarted;

  public NarRocket(EntityType<? extends NarRocket>type,Level level){super(type,level);}
  public void attach(Corridor corridor,FlightBudget budget){this.corridor=corridor;this.budget=budget;}
  /** Exposes the projectile's life counter. */
  public int flightLife(){return life;}
  public boolean paused(){return waiting>0;}
  public ProjProps props(){return PROPS;} protected String weaponId(){return "mlrs_nar";}
  protected void serverMove(ServerLevel level){
    setPhase(FlightPhase.nextUnguided(life,8));
    // Unguided: slight drag and gravity each tick.
    Vec3 v=getDeltaMovement().scale(.9975).add(0,-.05,0);
    // Without an attached corridor the rocket goes quiet at once.
    if(corridor==null){quiet();return;}
    // When the corridor refuses, the tick is skipped; the 41st consecutive refusal makes the
    // rocket go quiet.
    if(!corridor.update(getX(),getZ(),v.x,v.z,level.getGameTime())){if(++waiting>40)quiet();return;}
    waiting=0;Vec3 target=position().add(v);
    // Advances only when sweep reports nothing along the path to the new position.
    if(!sweep(level,target))advance(target,v,v);
  }
  /**
   * Renders only within 512 blocks.
   */
  public boolean shouldRenderAtSqrDistance(double d){return d<512*512;}
  protected void clientFx(Vec3 velocity){MlrsFarClient.nativeTick(this);}
  /**
   * The fields are nulled so a second remove neither closes the corridor nor releases the budget
   * again.
   */
  @Override public void remove(Entity.RemovalReason reason){if(corridor!=null){corridor.close();corridor=null;}if(budget!=null){budget.release(getUUID());budget=null;}super.remove(reason);}
}
