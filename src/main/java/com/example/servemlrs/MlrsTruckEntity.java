/*
 * Runs a server-side rocket truck that drives a Salvo. A request checks the rider and a strictly
 * increasing nonce, then passes the truck's position and the target to Salvo.begin. Each server
 * tick advances the salvo, which calls back into this entity through its Port methods (authorized,
 * stationary, ammunition, ready, launch). Spawning rockets is delegated to the static runtime
 * hook. Launcher yaw and elevation are synced entity data that move at a bounded rate. Saving
 * keeps only the last requester and nonce, and any salvo in progress is cancelled on load and on
 * removal.
 */
package com.example.servemlrs;

import com.example.serveadmin.AdminSettings;
import com.example.servearms.ArmsMod;
import com.example.servearms.ServerActionGate;
import com.example.serveflight.data.VehicleDataLoader;
import com.example.serveflight.entity.land.TruckEntity;
import com.example.serveflight.entity.misc.VehicleData;
import com.example.serveflight.hangar.Hangar;
import com.google.gson.JsonParser;
import com.trination.tnnet.client.vehicle.TnVehicles;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/** Server-authoritative MLRS truck that fires rocket salvos. */
public final class MlrsTruckEntity extends TruckEntity implements Salvo.Port{
  /**
   * Pluggable launch backend. If it does not override ready, ready always returns false, so Salvo
   * never fires and cancels with "preparation timeout" after more than 400 unready ticks.
   */
  public interface Runtime{
    boolean launch(MlrsTruckEntity truck,ServerPlayer player,Salvo.Point target,int index);
    default boolean ready(MlrsTruckEntity truck,ServerPlayer player,Salvo.Point target){return false;}
    default Map<String,Object> diagnostics(){return Map.of();}
  }
  /**
   * The default hook refuses every launch, so the first shot of any salvo fails and Salvo cancels
   * with "admission/chunks/spawn" until this is replaced.
   */
  public static Runtime runtime=(truck,player,target,index)->false;
  /**
   * Must be assigned before asItem is called, or asItem throws.
   */
  public static Item variantItem;
  /**
   * Both ammoSlot and ammunition count only stacks of this item in the truck's container.
   */
  public static final ResourceLocation AMMO=ResourceLocation.fromNamespaceAndPath("serveair","nar_rocket");
  /**
   * Launcher yaw in degrees relative to the hull, shifted by 180 as aim computes it, synced so
   * clients can render the aim.
   */
  private static final EntityDataAccessor<Float> AIM_YAW=SynchedEntityData.defineId(MlrsTruckEntity.class,EntityDataSerializers.FLOAT);
  private static final EntityDataAccessor<Float> AIM_EL=SynchedEntityData.defineId(MlrsTruckEntity.class,EntityDataSerializers.FLOAT);
  /**
   * requestActor is the last player whose nonce was accepted and is persisted. activeActor started
   * the current salvo and is re-checked on every ready and launch. lastRequest starts at -1, so
   * the first accepted nonce is 0.
   */
  private final Salvo salvo=new Salvo();private UUID requestActor,activeActor;private long lastRequest=-1L;

  public MlrsTruckEntity(EntityType<? extends MlrsTruckEntity>type,Level level){super(type,level);}
  public boolean tnServerAuthoritative(){return true;}
  /**
   * Both aim values start at 0 on spawn.
   */
  @Override protected void defineSynchedData(SynchedEntityData.Builder b){super.defineSynchedData(b);b.define(AIM_YAW,0f);b.define(AIM_EL,0f);}
  /**
   * aim moves AIM_YAW by at most 12 degrees and AIM_EL by at most 6 per call. Example: hull yaw 0,
   * requested yaw 30, current aimYaw 170 gives a relative target of -150 and a delta of 40, so
   * aimYaw becomes 182 and aim returns false.
   */
  public float aimYaw(){return entityData.get(AIM_YAW);} public float aimElevation(){return entityData.get(AIM_EL);}
  /** Steps the launcher toward the requested aim at a limited rate; true once it is within tolerance. */
  public boolean aim(double yaw,double elevation){float turnRate=12f;float delta=Mth.wrapDegrees(Mth.wrapDegrees((float)yaw-getYRot()+180f)-aimYaw());entityData.set(AIM_YAW,aimYaw()+Mth.clamp(delta,-turnRate,turnRate));entityData.set(AIM_EL,aimElevation()+Mth.clamp((float)elevation-aimElevation(),-6f,6f));return Math.abs(delta)<=turnRate&&Math.abs(elevation-aimElevation())<1;}

  /**
   * Looks up the profile in the registry for the current side and falls back to the bundled JSON
   * when that entry is absent.
   */
  public VehicleData getVehicleData(){ResourceLocation id=ResourceLocation.fromNamespaceAndPath("serveflight","mlrs_truck");VehicleData data=level().isClientSide?VehicleDataLoader.CLIENT_REGISTRY.get(id):VehicleDataLoader.REGISTRY.get(id);return data==null?BundledProfile.VALUE:data;}
  public Item asItem(){if(variantItem==null)throw new IllegalStateException("Register the separate MLRS item first");return variantItem;}
  public int getPassengerSpace(){return 2;}

  /** Validates the rider and the request nonce, then starts a salvo toward the target. */
  public boolean request(ServerPlayer player,long nonce,double cx,double cz,boolean single){if(level().isClientSide||!authorized(player.getUUID())||nonce<0||nonce!=lastRequest+1)return false;requestActor=player.getUUID();lastRequest=nonce;boolean ok=salvo.begin(player.getUUID(),new Salvo.Point(getX(),getZ()),new Salvo.Point(cx,cz),level().random.nextLong(),level().getGameTime(),single?1:Salvo.CAPACITY,this);if(ok){activeActor=player.getUUID();ArmsMod.LOGGER.info("[mlrs] vehicle={} actor={} tick={} mode={} x={} z={} seed={} spread=16 interval=10",getUUID(),activeActor,level().getGameTime(),single?"single":"salvo",cx,cz,salvo.seed());}return ok;}
  /**
   * Skips the nonce check and returns true whenever the player is authorized, even if no salvo is
   * running.
   */
  public boolean cancel(ServerPlayer player){if(!authorized(player.getUUID()))return false;salvo.cancel("cancel");return true;}
  /**
   * A null actor always fails, which is the case after a load. The actor must be the living
   * controlling passenger in the same level, and must not be locked or denied by Hangar. The truck
   * must have positive health, the player must be within 8 blocks (64 squared), and the admin flag
   * must be on.
   */
  @Override public boolean authorized(UUID actor){if(actor==null||isRemoved()||!(getControllingPassenger() instanceof ServerPlayer p)||!p.getUUID().equals(actor)||!p.isAlive()||p.level()!=level()||ServerActionGate.locked(p)||!Hangar.mayUse(this,p)||!(getHealth()>0))return false;return p.distanceToSqr(this)<64&&TnVehicles.isServerAuthoritative(this)&&AdminSettings.flag("mlrs.enabled",true);}
  /**
   * Counts as stationary only when on the ground with horizontal speed under 0.02 blocks per tick.
   */
  @Override public boolean stationary(){return onGround()&&getDeltaMovement().horizontalDistanceSqr()<4e-4;}
  /**
   * Returns the first slot holding the rocket item, or -1 if there is none.
   */
  public int ammoSlot(){Item item=BuiltInRegistries.ITEM.get(AMMO);for(int i=0;i<getContainerSize();i++)if(getItem(i).is(item)&&!getItem(i).isEmpty())return i;return -1;}
  /**
   * Sums every matching stack and caps the total at 24; for example, 30 rockets in two stacks
   * reports 24.
   */
  @Override public int ammunition(){Item item=BuiltInRegistries.ITEM.get(AMMO);int total=0;for(int i=0;i<getContainerSize();i++)if(getItem(i).is(item))total+=getItem(i).getCount();return Math.min(Salvo.CAPACITY,total);}
  /**
   * authorized is checked first and short-circuits, so the cast runs only when the controlling
   * passenger is a ServerPlayer. A change of rider mid-salvo makes the launch fail.
   */
  @Override public boolean launch(Salvo.Point target,int index){return authorized(activeActor)&&runtime.launch(this,(ServerPlayer)getControllingPassenger(),target,index);}
  @Override public boolean ready(Salvo.Point target){return authorized(activeActor)&&runtime.ready(this,(ServerPlayer)getControllingPassenger(),target);}
  /**
   * The salvo advances only on the server, after super.tick has updated position and motion for
   * the stationary check.
   */
  @Override public void tick(){super.tick();if(!level().isClientSide)salvo.tick(level().getGameTime(),this);}

  public long nextRequestNonce(){return lastRequest+1;}
  /**
   * Insertion-ordered map. Runtime entries are added last and replace any key with the same name.
   */
  public Map<String,Object> diagnostics(){var out=new LinkedHashMap<String,Object>();out.put("id",getId());out.put("uuid",getUUID().toString());out.put("ammo",ammunition());out.put("fired",salvo.fired());out.put("remaining",salvo.remaining());out.put("reason",salvo.reason());out.put("nextNonce",nextRequestNonce());out.put("stationary",stationary());out.put("health",getHealth());out.put("rider",getControllingPassenger()==null?null:getControllingPassenger().getUUID().toString());out.put("position",List.of(getX(),getY(),getZ()));out.putAll(runtime.diagnostics());return out;}
  /** Cancels the running salvo when the nonce is the next expected one. */
  public boolean cancelRequest(ServerPlayer player,long nonce){if(!authorized(player.getUUID())||nonce<0||nonce!=lastRequest+1)return false;requestActor=player.getUUID();lastRequest=nonce;return cancel(player);}

  /**
   * A salvo never resumes after reload: it is cancelled with reason "load" and activeActor is
   * cleared. The nonce is restored so the request sequence continues.
   */
  @Override protected void readAdditionalSaveData(CompoundTag tag){super.readAdditionalSaveData(tag);salvo.cancel("load");activeActor=null;requestActor=tag.hasUUID("MlrsRequestActor")?tag.getUUID("MlrsRequestActor"):null;lastRequest=tag.getLong("MlrsRequestNonce");}
  @Override protected void addAdditionalSaveData(CompoundTag tag){super.addAdditionalSaveData(tag);if(requestActor!=null)tag.putUUID("MlrsRequestActor",requestActor);tag.putLong("MlrsRequestNonce",lastRequest);}
  /**
   * The salvo is cancelled before removal so no further launch is attempted.
   */
  @Override public void remove(Entity.RemovalReason reason){salvo.cancel("remove");super.remove(reason);}

  /**
   * Loaded once, on first use of VALUE. A missing resource or read error throws
   * IllegalStateException from class initialization.
   */
  private static final class BundledProfile{static final VehicleData VALUE=load();private static VehicleData load(){try(InputStream in=MlrsTruckEntity.class.getResourceAsStream("/data/serveflight/aircraft/mlrs_truck.json")){if(in==null)throw new IllegalStateException("MLRS profile missing");return new VehicleData(JsonParser.parseReader(new InputStreamReader(in,StandardCharsets.UTF_8)).getAsJsonObject());}catch(IOException e){throw new IllegalStateException("MLRS profile",e);}}}
}
