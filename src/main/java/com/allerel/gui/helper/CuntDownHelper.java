/*
 * Drives a shared one-second tick for any number of listeners through a single static
 * CountDownTimer. register wraps each callback in a weak reference, skips one already held, and
 * starts the timer when the first callback arrives. Every tick calls upDate on live callbacks and
 * drops collected ones. When no callbacks remain, whether after unregister or after a tick, reset
 * cancels and discards the timer so the next register starts a fresh one.
 */
package com.allerel.gui.helper;

import android.os.CountDownTimer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CuntDownHelper {
   /**
    * True from timer start until reset.
    */
   static boolean running = false;
   static List<WeakReference<CuntDownCallBack>> callbacks = new ArrayList<>();

   private static CountDownTimer timer = null;

   public static synchronized void reset(){
       callbacks.clear();
       if (timer != null) {
           timer.cancel();
           timer = null;
       }
       running = false;
   }

   public static synchronized void unregister(CuntDownCallBack callBack){
       for (int i=callbacks.size()-1; i>=0; i--){
           WeakReference<CuntDownCallBack> weak = callbacks.get(i);
           CuntDownCallBack cb = weak.get();
           if (cb==null || cb==callBack){
               callbacks.remove(weak);
           }
       }
       if (callbacks.isEmpty()){
           reset();
       }
   }

   public static synchronized void register(CuntDownCallBack callBack){
       WeakReference<CuntDownCallBack> weakReference = new MyWeakReference(callBack);
       if (callBack!=null && !callbacks.contains(weakReference)){
           callbacks.add(weakReference);
       }
       if (!callbacks.isEmpty() && timer==null){
           // Runs 1000*60*60*120 ms, which is 432,000,000 ms or 120 hours, ticking each second;
           // the product still fits in an int.
           timer = new CountDownTimer(1000*60*60*120, 1000) {
               @Override
               public void onTick(long millisUntilFinished) {
                   // Walks backwards so removing an entry does not skip the next one.
                   for (int i=callbacks.size()-1; i>=0; i--){
                       WeakReference<CuntDownCallBack> weak = callbacks.get(i);
                       CuntDownCallBack cb = weak.get();
                       if (cb!=null){
                           cb.upDate();
                       } else {
                           callbacks.remove(weak);
                       }
                   }
                   if (callbacks.isEmpty()){
                       reset();
                   }
               }

               @Override
               public void onFinish() {
                   reset();
               }
           };
           timer.start();
           running = true;
       }
   }

   public interface CuntDownCallBack{
       void upDate();
   }

    private static class MyWeakReference extends WeakReference<CuntDownCallBack> {

        public MyWeakReference(CuntDownCallBack referent) {
            super(referent);
        }

        @Override
        public boolean equals(Object anObject) {
            // Equality compares referents, which lets contains and remove find the entry for a
            // callback through a new wrapper.
            return anObject instanceof MyWeakReference && get() == ((MyWeakReference) anObject).get();
        }
    }
}
