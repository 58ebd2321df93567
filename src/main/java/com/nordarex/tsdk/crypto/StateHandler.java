/*
 * Gates a Payload through up to two stages decided by its StateOwner. transform goes through
 * dispatch to run, which reuses the input if it is a StateTracker and otherwise starts a new one.
 * Unless reverse is set, the first stage needs owner.allowsFirstStage(); when active is set, the
 * second stage needs allowsSecondStage(). A refused stage calls dispatchFlagA and returns the
 * tracker at once, while a passed stage is marked so later runs skip that check.
 */
package com.nordarex.tsdk.crypto;

final class StateHandler implements StateStep {
   private StateOwner owner;
   private boolean reverse;
   private boolean active;


   /**
    * The three int arguments are ignored; only args, holding this handler and the input Payload,
    * reaches run.
    */
   public static Object dispatch(
           Object[] args,
           @SuppressWarnings("unused") int op1, @SuppressWarnings("unused") int op2, @SuppressWarnings("unused") int key) {
       return run(args);
   }

   private static Object run(Object[] args) {
      StateHandler self = (StateHandler)args[0];
      Payload in = (Payload)args[1];
      StateTracker tracker = null;
      if(in instanceof StateTracker) {
         tracker = (StateTracker)in;
      }

      if(tracker == null) {
          tracker = new StateTracker();
      }

      if(tracker.isFlagA()) {
         return tracker;
      } else {
         if(!tracker.isFlagB()) {
            if(!self.reverse && !self.owner.allowsFirstStage()) {
            	StateTracker.dispatchFlagA(new Object[]{tracker}, -347356214, 347356214, System.identityHashCode(tracker));
               return tracker;
            }

            tracker.markFlagB();
         }

         if(self.active && !tracker.isFlagC()) {
            if(!self.owner.allowsSecondStage()) {
               StateTracker.dispatchFlagA(new Object[]{tracker}, -347356214, 347356214, System.identityHashCode(tracker));
               return tracker;
            }

            tracker.markFlagC();
         }

         return tracker;
      }
   }

   StateHandler(StateOwner owner, boolean reverse, boolean active) {
      this.owner = owner;
      this.reverse = reverse;
      this.active = active;
   }

   @Override
   public final Payload transform(Payload in) {
       return (Payload) dispatch(new Object[]{this, in}, 1907067619, -1907067619, System.identityHashCode(this));
   }
}
