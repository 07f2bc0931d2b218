/*
 * Tracks one salvo as a state machine. begin checks and arms it, and tick, called every game tick,
 * fires at most one rocket per 10 ticks through Port.launch. Before each shot, tick re-checks
 * authorization, movement, ammunition and readiness; any failure cancels and stores a reason.
 * Impact points are derived from the seed and shot index.
 */
package com.example.servemlrs;

import java.util.SplittableRandom;
import java.util.UUID;

/** Deterministic request/cancel state machine for a salvo of up to 24 rockets. */
public final class Salvo{
  /**
   * With the spread margin, the target must lie 96 to 624 blocks from the shooter.
   */
  public static final int CAPACITY=24,INTERVAL=10;public static final double MIN_RANGE=80,MAX_RANGE=640,SPREAD=16;
  public record Point(double x,double z){}
  public interface Port{boolean authorized(UUID actor);boolean stationary();int ammunition();default boolean ready(Point target){return true;}boolean launch(Point target,int index);}

  /**
   * executing blocks re-entry during launch. lastTick limits work to once per game tick.
   * cooldownUntil blocks a new begin until 10 ticks after the last shot.
   */
  private UUID operator;private Point target;private long seed;private long next;private long lastTick=Long.MIN_VALUE;private int remaining,fired;private boolean executing;private String reason="idle";private long cooldownUntil;private int preparationTicks;

  public boolean begin(UUID actor,Point shooter,Point center,long seed,long now,Port port){return begin(actor,shooter,center,seed,now,CAPACITY,port);}
  /**
   * Quantity must be 1 or 24 and is capped by ammunition. Example: shooter (0,0) and center
   * (60,80) give range 100, which is accepted. next=now lets the first shot fire on the next tick
   * call.
   */
  public boolean begin(UUID actor,Point shooter,Point center,long seed,long now,int quantity,Port port){if(executing||remaining>0||actor==null||!finite(shooter)||!finite(center)||now<cooldownUntil||(quantity!=1&&quantity!=CAPACITY)||!port.authorized(actor)||!port.stationary()||port.ammunition()<=0)return false;double r=Math.hypot(center.x-shooter.x,center.z-shooter.z);if(r<MIN_RANGE+SPREAD||r>MAX_RANGE-SPREAD)return false;operator=actor;target=center;this.seed=seed;next=now;remaining=Math.min(quantity,port.ammunition());fired=0;preparationTicks=0;reason="running";return true;}

  /**
   * Authorization and movement are checked before the interval, so moving between shots also
   * cancels. A launch that throws or returns false cancels without counting the shot.
   */
  public void tick(long now,Port port){if(executing||now==lastTick)return;lastTick=now;if(remaining==0)return;if(!port.authorized(operator)||!port.stationary()){cancel("operator/movement");return;}if(now<next)return;if(port.ammunition()<=0){cancel("empty");return;}Point at=offset(target,seed,fired);if(!port.ready(at)){if(++preparationTicks>400)cancel("preparation timeout");return;}preparationTicks=0;executing=true;boolean launched;try{launched=port.launch(at,fired);}catch(RuntimeException ex){cancel("launch exception");return;}finally{executing=false;}if(!launched){cancel("admission/chunks/spawn");return;}fired++;remaining--;next=now+INTERVAL;cooldownUntil=next;if(remaining==0)reason="complete";}
  /**
   * Keeps fired, target and cooldownUntil, so diagnostics still show progress and the cooldown
   * still applies.
   */
  public void cancel(String why){remaining=0;operator=null;reason=why;}
  public int remaining(){return remaining;}public int fired(){return fired;}public String reason(){return reason;}
  public long seed(){return seed;}
  /**
   * Each index has its own generator, so the same seed and index always give the same point. The
   * sqrt spreads points evenly over a disk of radius 16.
   */
  public static Point offset(Point c,long seed,int index){var rng=new SplittableRandom(seed^(0x9E3779B97F4A7C15L*(index+1L)));double r=Math.sqrt(rng.nextDouble())*SPREAD,angle=rng.nextDouble()*Math.PI*2;return new Point(c.x+Math.cos(angle)*r,c.z+Math.sin(angle)*r);}
  /**
   * Rejects null, NaN and infinite coordinates.
   */
  private static boolean finite(Point p){return p!=null&&Double.isFinite(p.x)&&Double.isFinite(p.z);}
}
