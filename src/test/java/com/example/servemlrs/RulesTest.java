/*
 * Unit tests that drive Salvo, Corridor, GameBallistics, FarTrajectory, FarPresentation and
 * FlightBudget directly, with no world. Port is a scripted Salvo.Port whose flags grant or refuse
 * each check and which records launched shot indices. Tix is a scripted ticket source that records
 * retains and releases and can refuse or delay chunks. The tests pin exact limits, tick timing,
 * cancel reasons, chunk sets and the flight step.
 */
package com.example.servemlrs;

import static org.junit.jupiter.api.Assertions.*;
import java.util.*;
import java.util.function.*;
import com.example.servemlrs.Corridor.Chunk;
import com.example.servemlrs.Salvo.Point;
import org.junit.jupiter.api.Test;

class RulesTest{
    static final UUID A=r();static final Point O=new Point(0,0),C=new Point(300,0);static final double N=Double.NaN,I=Double.POSITIVE_INFINITY;
    /**
     * Every flag starts as granting. ok set to false makes launch fail without recording a shot,
     * and boom makes it throw.
     */
    static final class Port implements Salvo.Port{boolean auth=true,still=true,rdy=true,ok=true,boom;int ammo=24;List<Integer> shots=new ArrayList<>();
        public boolean authorized(UUID a){return auth;}public boolean stationary(){return still;}public int ammunition(){return ammo;}public boolean ready(Point p){return rdy;}
        public boolean launch(Point p,int i){if(boom)throw new IllegalStateException();if(ok)shots.add(i);return ok;}}
    /**
     * budget falls on every retain, so a small budget refuses once it runs out. release asserts
     * that the chunk was live, so releasing a chunk twice fails the test.
     */
    static final class Tix implements Corridor.Tickets{Set<Chunk> live=new HashSet<>(),no=new HashSet<>(),unready=new HashSet<>();List<Chunk> got=new ArrayList<>(),freed=new ArrayList<>();int budget=1<<30;
        public boolean retain(Chunk c){if(no.contains(c)||budget--<=0)return false;got.add(c);live.add(c);return true;}
        public boolean ready(Chunk c){return !unready.contains(c);}public void release(Chunk c){freed.add(c);assertTrue(live.remove(c));}}
    static Chunk ch(int x,int z){return new Chunk(x,z);}
    /**
     * row holds chunks z 0 from the lower to the higher x, whichever order they are given in.
     */
    static Set<Chunk> row(int a,int b){Set<Chunk> s=new HashSet<>();for(int i=Math.min(a,b);i<=Math.max(a,b);i++)s.add(ch(i,0));return s;}
    /**
     * fl turns a block coordinate into a chunk coordinate, flooring so that -0.5 gives -1 and 17
     * gives 1.
     */
    static int fl(double v){return (int)Math.floor(v/16);}
    /**
     * go begins a full salvo with seed 7 at time t and fails the test if begin refuses.
     */
    static Salvo go(Port p,long t){Salvo s=new Salvo();assertTrue(s.begin(A,O,C,7,t,p));return s;}
    static Salvo fired(Port p){Salvo s=go(p,0);s.tick(0,p);return s;}
    static void end(Salvo s,String why,int fired){assertEquals(why,s.reason());assertEquals(fired,s.fired());assertEquals(0,s.remaining());}
    static GameBallistics.Solution sv(double x,double y,double z){return GameBallistics.solve(0,0,0,x,y,z);}
    static UUID r(){return UUID.randomUUID();}
    @Test void beginChecks(){ // Salvo.begin refuses invalid requests and caps quantity by ammunition
        // b begins with an explicit quantity q aimed at target c.
        Port p=new Port();BiFunction<Point,Integer,Boolean> b=(c,q)->new Salvo().begin(A,O,c,1,0,q,p);Function<Double,Point> x=v->new Point(v,0);
        assertFalse(new Salvo().begin(null,O,C,1,0,p));assertFalse(new Salvo().begin(A,x.apply(N),C,1,0,p));assertFalse(new Salvo().begin(A,null,C,1,0,p));
        assertFalse(b.apply(x.apply(N),24));assertFalse(b.apply(new Point(0,-I),24));assertFalse(b.apply(null,24));
        // Only quantities 1 and 24 are accepted.
        for(int q:new int[]{-1,0,2,23,25})assertFalse(b.apply(C,q));assertTrue(b.apply(C,1));assertTrue(b.apply(C,24));
        // Range must lie from 96 to 624 blocks, so 95 and 625 are refused.
        for(double v:new double[]{0,95,625,1000})assertFalse(b.apply(x.apply(v),24));for(double v:new double[]{96,96.5,623,624})assertTrue(b.apply(x.apply(v),24));
        // The point 60, 80 is 100 blocks away and accepted. The point 57, 76 is 95 away, since 57
        // squared plus 76 squared is 9025, and is refused.
        assertTrue(b.apply(new Point(60,80),24));assertFalse(b.apply(new Point(57,76),24));
        p.auth=false;assertFalse(b.apply(C,24));p.auth=true;p.still=false;assertFalse(b.apply(C,24));p.still=true;p.ammo=0;assertFalse(b.apply(C,24));
        // With 5 rockets a full salvo is capped to 5 shots, and a second begin is refused while
        // one runs.
        p.ammo=5;Salvo s=go(p,0);assertEquals(5,s.remaining());assertEquals("running",s.reason());assertFalse(s.begin(A,O,C,1,0,p));
        s.tick(0,p);assertEquals(4,s.remaining());assertFalse(s.begin(A,O,C,1,50,p));
        s=new Salvo();assertTrue(s.begin(A,O,C,1,0,1,p));assertEquals(1,s.remaining());
    }
    @Test void cancelReasons(){ // tick cancels with the documented reason, fires every 10 ticks and counts only launched shots
        Port p=new Port();Salvo s=go(p,100);
        // Shot count is min(24, (t-100)/10 + 1): 1 at t 100, 2 at 110 and 24 from 330, when the
        // salvo stops running.
        for(long t=100;t<=345;t++){s.tick(t,p);assertEquals(Math.min(24,(t-100)/10+1),p.shots.size());if(t<330)assertEquals("running",s.reason());}
        end(s,"complete",24);assertEquals(List.of(0,1,2),p.shots.subList(0,3));
        p=new Port();s=fired(p);p.auth=false;s.tick(1,p);end(s,"operator/movement",1);
        p=new Port();s=fired(p);p.still=false;s.tick(1,p);end(s,"operator/movement",1);
        p=new Port();s=fired(p);p.ammo=0;s.tick(10,p);end(s,"empty",1);
        // With the target never ready, the salvo stays running through tick 399 and times out at
        // tick 400 without firing.
        p=new Port();p.rdy=false;s=go(p,0);for(int t=0;t<400;t++)s.tick(t,p);assertEquals("running",s.reason());assertEquals(24,s.remaining());
        s.tick(400,p);end(s,"preparation timeout",0);assertTrue(p.shots.isEmpty());
        p=new Port();s=fired(p);p.ok=false;s.tick(10,p);end(s,"admission/chunks/spawn",1);
        p=new Port();s=fired(p);p.boom=true;s.tick(10,p);end(s,"launch exception",1);
        // cancel after the second shot keeps its own reason, and later ticks fire nothing.
        p=new Port();s=fired(p);s.tick(10,p);s.cancel("x");end(s,"x",2);s.tick(20,p);assertEquals(2,p.shots.size());
    }
    @Test void cooldownAndOncePerTick(){ // begin waits 10 ticks after the last shot; tick works once per game tick
        // A second tick at the same time fires nothing. Begin is refused until 10 ticks after the
        // last shot.
        Port p=new Port();Salvo s=new Salvo();assertTrue(s.begin(A,O,C,1,0,1,p));s.tick(0,p);s.tick(0,p);assertEquals(1,p.shots.size());assertEquals("complete",s.reason());
        assertFalse(s.begin(A,O,C,1,9,1,p));assertTrue(s.begin(A,O,C,1,10,1,p));
        // Cancelling does not shorten the cooldown: the last shot was at 0, so 9 is refused and 10
        // accepted.
        p=new Port();s=fired(p);s.tick(5,p);s.cancel("x");assertFalse(s.begin(A,O,C,1,9,p));assertTrue(s.begin(A,O,C,1,10,p));
        p=new Port();s=fired(p);s.tick(10,p);s.tick(10,p);assertEquals(2,p.shots.size());
        // Calling tick twice per game time must not count twice toward the 400-tick timeout.
        p=new Port();p.rdy=false;s=go(p,0);for(int t=0;t<400;t++){s.tick(t,p);s.tick(t,p);}assertEquals("running",s.reason());
    }
    @Test void offset(){ // offset is deterministic per seed and index and stays within 16 blocks
        Point c=new Point(1000,-50);double max=0;
        // Each offset must repeat for the same seed and index, change with either of them, and
        // stay within 16 blocks; the largest of 500 must pass 15.
        for(int i=0;i<500;i++){var a=Salvo.offset(c,42,i);assertEquals(a,Salvo.offset(c,42,i));assertNotEquals(a,Salvo.offset(c,42,i+1));assertNotEquals(a,Salvo.offset(c,43,i));
            double d=Math.hypot(a.x()-c.x(),a.z()-c.z());assertTrue(d<=16);max=Math.max(max,d);}
        assertTrue(max>15);
    }
    @Test void corridor(){ // Corridor walks the 4-tick path, retains all-or-nothing, releases what is left behind and limits life and input
        // One update must hold exactly the chunks from x to x + 4v. For x -50 and v 10 that is
        // chunks -4 to -1.
        for(double x=-50;x<50;x+=7.3)for(double v:new double[]{10,-10,3}){Tix k=new Tix();assertTrue(new Corridor(k,0).update(x,10,v,0,0));assertEquals(row(fl(x),fl(x+4*v)),k.live);}
        Tix k=new Tix();new Corridor(k,0).update(12,12,2,2,0);assertEquals(Set.of(ch(0,0),ch(1,0),ch(0,1),ch(1,1)),k.live);
        // From 12, 10 to 20, 18 the path crosses x 16 before z 16, so chunk 0, 1 is skipped.
        k=new Tix();new Corridor(k,0).update(12,10,2,2,0);assertEquals(Set.of(ch(0,0),ch(1,0),ch(1,1)),k.live);
        k=new Tix();Corridor c=new Corridor(k,100);assertTrue(c.update(10,10,10,0,100));assertEquals(row(0,3),k.live);assertEquals(4,c.held());
        // Moving on to 40 holds chunks 2 to 5 and frees 0 and 1.
        assertTrue(c.update(40,10,10,0,101));assertEquals(row(2,5),k.live);assertEquals(4,c.held());assertEquals(Set.of(ch(0,0),ch(1,0)),new HashSet<>(k.freed));assertEquals(2,k.freed.size());
        // With a budget of one, the single chunk gained is released again and the old set stays,
        // so an update takes all its chunks or none.
        k.freed.clear();k.got.clear();k.budget=1;assertFalse(c.update(80,10,10,0,102));assertEquals(1,k.got.size());assertEquals(k.got,k.freed);assertEquals(row(2,5),k.live);assertEquals(4,c.held());
        k.budget=1<<30;k.no.add(ch(7,0));assertFalse(c.update(80,10,10,0,102));assertEquals(row(2,5),k.live);assertEquals(4,c.held());
        k.no.clear();assertTrue(c.update(80,10,10,0,103));assertEquals(row(5,7),k.live);assertEquals(3,c.held());
        // A chunk that is retained but not ready fails the update even though the held set has
        // already moved on.
        k.unready.add(ch(8,0));assertFalse(c.update(100,10,10,0,104));assertEquals(row(6,8),k.live);assertEquals(3,c.held());
        // close frees the three chunks once; a second close frees nothing, and update fails
        // afterwards.
        k.freed.clear();c.close();assertTrue(k.live.isEmpty());assertEquals(0,c.held());assertEquals(3,k.freed.size());c.close();assertEquals(3,k.freed.size());assertFalse(c.update(100,10,10,0,105));
        // A corridor made at 100 refuses time 99, accepts 500 and refuses 501, so it lives 400
        // ticks.
        k=new Tix();c=new Corridor(k,100);assertFalse(c.update(10,10,1,0,99));assertTrue(c.update(10,10,1,0,500));assertFalse(c.update(10,10,1,0,501));
        k=new Tix();c=new Corridor(k,0);assertFalse(c.update(N,0,1,0,0));assertFalse(c.update(0,0,0,I,0));assertFalse(c.update(0,-I,0,0,0));assertFalse(c.update(30_000_001,0,1,0,0));assertFalse(c.update(0,-30_000_001,1,0,0));
        // Speeds above 24 are refused, including 17, -17 whose length is about 24.04, and refused
        // input requests no ticket. At exactly 24, from x 10, it holds chunks 0 to 6.
        assertFalse(c.update(0,0,24.01,0,0));assertFalse(c.update(0,0,17,-17,0));assertTrue(k.got.isEmpty());assertTrue(c.update(10,0,24,0,0));assertEquals(row(0,6),k.live);
    }
    @Test void ballistics(){ // solve limits its inputs, orients yaw, fixes elevation and lands on the target
        // Horizontal distance must lie from 80 to 640 and height difference within 256, or solve
        // returns null.
        assertNull(sv(0,0,79.9));assertNull(sv(0,0,640.1));assertNull(sv(0,256.1,300));assertNull(sv(0,-256.1,300));assertNull(sv(N,0,300));assertNull(sv(0,0,I));
        var s=sv(0,0,320);assertEquals(0,s.yaw(),1e-9);assertEquals(45,s.elevation(),1e-9);
        // Yaw is atan2(-vx, vz) in degrees, so a target toward -x gives 90.
        assertEquals(90,sv(-300,0,0).yaw(),1e-9);assertEquals(-90,sv(300,0,0).yaw(),1e-9);assertEquals(45,sv(-200,0,200).yaw(),1e-9);
        for(double[] g:new double[][]{{0,64,0,0,64,320},{5,0,5,-300,0,5},{0,70,0,150,120,-200},{10,200,-10,400,80,300},{0,0,0,0,0,80},{0,0,0,640,0,0},{0,0,0,450,-250,-400}}){
            s=GameBallistics.solve(g[0],g[1],g[2],g[3],g[4],g[5]);double h=Math.hypot(g[3]-g[0],g[5]-g[2]),x=g[0],y=g[1],z=g[2],vx=s.vx(),vy=s.vy(),vz=s.vz(),d=0,f,sp=Math.sqrt(vx*vx+vy*vy+vz*vz);int t=0;
            assertEquals(s.yaw(),Math.toDegrees(Math.atan2(-vx,vz)),1e-6);
            // Each tick applies drag of 0.9975 and gravity of 0.05, then moves. The loop stops in
            // the tick that would reach the horizontal distance, with f the fraction of that tick.
            for(;;t++){assertTrue(t<400);vx*=.9975;vz*=.9975;vy=vy*.9975-.05;double st=Math.hypot(vx,vz);if(d+st>=h){f=(h-d)/st;break;}x+=vx;y+=vy;z+=vz;d+=st;}
            assertEquals(g[3],x+vx*f,.05);assertEquals(g[5],z+vz*f,.05);assertEquals(g[4],y+vy*f,.05);assertEquals(s.ticks(),t+f,1e-6);
            // sample must give the same flight time and the height change for that speed,
            // elevation and range.
            double[] r=GameBallistics.sample(sp,Math.toRadians(s.elevation()),h);assertEquals(s.ticks(),r[1],1e-6);assertEquals(g[4]-g[1],r[0],.05);}
    }
    @Test void farTrajectoryPresentationBudget(){ // FarTrajectory mirrors the step, FarPresentation weights by distance, FlightBudget limits reservations
        double x=5,y=70,z=-3,dx=1.2,dy=.8,dz=-2.5;DoubleFunction<FarTrajectory.Pose> at=a->FarTrajectory.at(x,y,z,dx,dy,dz,a,false);
        for(double age:new double[]{0,.25,3,7.5,9.99,10}){int w=(int)age;double f=age-w;double[] q={x,y,z,dx,dy,dz};
            // The loop replays w whole steps. The pose then adds fraction f of the next step's
            // velocity, while the velocity reported is the one after w steps.
            for(int i=0;i<w;i++){q[3]*=.9975;q[4]=q[4]*.9975-.05;q[5]*=.9975;q[0]+=q[3];q[1]+=q[4];q[2]+=q[5];}var p=at.apply(age);
            assertEquals(q[0]+q[3]*.9975*f,p.x(),1e-9);assertEquals(q[1]+(q[4]*.9975-.05)*f,p.y(),1e-9);assertEquals(q[2]+q[5]*.9975*f,p.z(),1e-9);assertEquals(q[3],p.vx(),1e-9);assertEquals(q[4],p.vy(),1e-9);assertEquals(q[5],p.vz(),1e-9);}
        // Age is capped at 10, so 13.5 gives the same pose as 10.
        var start=new FarTrajectory.Pose(x,y,z,dx,dy,dz);assertEquals(at.apply(10),at.apply(13.5));
        // A negative age, or true as the last argument, returns the starting pose unchanged.
        assertEquals(start,at.apply(-2));assertEquals(start,FarTrajectory.at(x,y,z,dx,dy,dz,7,true));
        // Rows are distance, flag, model weight and point weight. With the flag, 190 blends 0.5
        // and 0.5, 220 to 512 draws the point only, 160 and closer the model only, and past 512
        // nothing. Sound is (1 - d/256) squared, so 0.25 at 128.
        for(double[] c:new double[][]{{190,1,.5,.5},{220,1,0,1},{160,1,1,0},{100,1,1,0},{0,1,1,0},{190,0,0,1},{512,0,0,1},{512,1,0,1},{513,1,0,0},{600,0,0,0},{128,0,0,1},{256,1,0,1},{300,1,0,1}}){
            var g=FarPresentation.weights(c[0],c[1]>0);assertEquals(c[2],g.model(),1e-9);assertEquals(c[3],g.point(),1e-9);assertEquals(Math.pow(Math.max(0,1-c[0]/256),2),g.sound(),1e-9);}
        assertEquals(.25,FarPresentation.weights(128,true).sound(),1e-12);
        for(double d:new double[]{N,-1,I})assertEquals(new FarPresentation.Weights(0,0,0),FarPresentation.weights(d,true));
        FlightBudget b=new FlightBudget();UUID a=r(),o=r(),c=r(),k=r(),last=null;
        // Null ids are refused, and a rocket already reserved cannot be reserved again.
        assertFalse(b.reserve(null,a,0));assertFalse(b.reserve(k,null,0));assertTrue(b.reserve(k,a,0));assertFalse(b.reserve(k,o,1));
        // In tick 1 two reservations succeed and a third is refused, still refused after a
        // release. It succeeds in tick 2.
        assertTrue(b.reserve(r(),a,1));assertTrue(b.reserve(r(),o,1));assertFalse(b.reserve(r(),c,1));b.release(k);assertEquals(2,b.size());assertFalse(b.reserve(r(),c,1));assertTrue(b.reserve(r(),c,2));
        // Owner a gets 32 reservations, two per tick from 10 to 25, and a 33rd at 26 is refused.
        b.clear();for(int i=0;i<32;i++)assertTrue(b.reserve(r(),a,10+i/2));assertFalse(b.reserve(r(),a,26));
        // With 64 held in total a new owner is refused, and one release makes room.
        for(int i=0;i<32;i++)assertTrue(b.reserve(last=r(),o,26+i/2));assertEquals(64,b.size());assertFalse(b.reserve(r(),c,42));b.release(last);assertTrue(b.reserve(r(),c,42));
    }
}

