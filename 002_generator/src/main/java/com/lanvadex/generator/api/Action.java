/*
 * Builds a sequence of actions held by a native peer object, whose int handle lives in the
 * inherited peer field. Each add method asks the peer to add one action by calling the matching
 * static ActionPeer function with that handle, and turns a zero return into a
 * GeneratorApiException. The handle comes either from ActionPeer.New or from a subclass passing
 * one in, and a zero handle is refused at construction. addSetVariableArgs shows the calling
 * pattern: operands are pushed with addPush before the action that takes them. release, or
 * finalize on collection, frees the handle once and sets peer to 0, after which every add method
 * throws invalid peer.
 */
package com.lanvadex.generator.api;

import com.lanvadex.generator.api.peer.ActionPeer;

public class Action extends GenObject {
  /**
   * These transition values are hex masks. Nothing in this class reads them; setTransitionState
   * passes its int to the peer unchanged, so one of these, or several joined with bitwise OR,
   * reaches it as given.
   */
  static final public int bsIdleToOverUp      = 0x0001;
  static final public int bsOverUpToIdle      = 0x0002;
  static final public int bsOverUpToOverDown  = 0x0004;
  static final public int bsOverDownToOverUp  = 0x0008;
  static final public int bsOverDownToOutDown = 0x0110;
  static final public int bsOutDownToOverDown = 0x00A0;
  static final public int bsOutDownToIdle     = 0x0040;
  static final public int bsIdleToOverDown    = 0x0080;
  static final public int bsOverDownToIdle    = 0x0100;
  /**
   * NOSEND has the same numeric value as bsIdleToOverDown, so an int alone cannot tell which group
   * it came from. addGetURL2 forwards its method int without checking it against these three.
   */
  static final public int NOSEND              = 0x0080;
  static final public int GET                 = 0x0081;
  static final public int POST                = 0x0082;
  /**
   * The PROP_ codes run 1 through 8 with no gaps. addPushProperty forwards its argument unchanged,
   * so a value outside this range is not caught here.
   */
  static final public int PROP_X_POSITION     = 0x0001;
  static final public int PROP_Y_POSITION     = 0x0002;
  static final public int PROP_X_SCALE        = 0x0003;
  static final public int PROP_Y_SCALE        = 0x0004;
  static final public int PROP_ALPHA          = 0x0005;
  static final public int PROP_VISIBILITY     = 0x0006;
  static final public int PROP_ROTATION       = 0x0007;
  static final public int PROP_NAME           = 0x0008;

  /**
   * A zero from ActionPeer.New means no native object was made, so the constructor throws rather
   * than leave an object whose every method would fail with invalid peer.
   */
  public Action() throws GeneratorApiException {
    peer = ActionPeer.New();
    if( peer == 0 )
      throw new GeneratorApiException ("unable to create peer");
  }

  /**
   * Wraps a handle obtained elsewhere; from then on this object calls ActionPeer.Release on it,
   * from release or from finalize.
   */
  protected Action(int peer) throws GeneratorApiException {
    this.peer = peer;
    if( this.peer == 0 )
      throw new GeneratorApiException ("invalid peer");
  }

  /**
   * Runs when the collector reclaims the object. Because release also zeroes peer, an object
   * already released is not released a second time here.
   */
  protected void finalize() throws Throwable {
    if( peer != 0 )
      ActionPeer.Release(peer);
    peer = 0;
  }

  /**
   * Frees the native object at once instead of waiting for finalization. Zeroing peer makes a
   * second call do nothing and makes every add method throw invalid peer afterwards.
   */
  public void release () {
    if( peer != 0 )
      ActionPeer.Release(peer);
    peer = 0;
  }

  //------------------------------------------------------------------------
  // actions
  //------------------------------------------------------------------------

  public void addGotoFrame (int frame)
      throws GeneratorApiException {
    // Every add method follows this order: the handle check comes first, so a released object
    // fails with invalid peer before any native call, then a zero result from ActionPeer counts as
    // failure. The frame number is passed on with no range check.
    if( peer == 0 )
      throw new GeneratorApiException ("invalid peer");
    if( ActionPeer.AddGotoFrame (peer, frame) == 0 )
      throw new GeneratorApiException ("error adding goto frame action");
  }

  /**
   * Pushes the variable name, then the value, then adds set variable, so the name sits below the
   * value for the action that uses both; swapping the two pushes would swap their roles. If the
   * second push or the set call fails, the actions added before it stay in the peer.
   */
  public void addSetVariableArgs (String variableName, String value)
      throws GeneratorApiException {
    if( peer == 0 )
      throw new GeneratorApiException ("invalid peer");
    this.addPush (variableName);
    this.addPush (value);
    if( ActionPeer.AddSetVariable (peer) == 0 )
      throw new GeneratorApiException ("error adding set variable action");
  }

  /**
   * Unlike addSetVariableArgs, nothing is pushed here, so the name and value have to be in place
   * from earlier addPush calls.
   */
  public void addSetVariable ()
      throws GeneratorApiException {
    if( peer == 0 )
      throw new GeneratorApiException ("invalid peer");
    if( ActionPeer.AddSetVariable (peer) == 0 )
      throw new GeneratorApiException ("error adding set variable action");
  }

  /**
   * Takes no arguments; any operand comes from actions added earlier.
   */
  public void addGetVariable ()
      throws GeneratorApiException {
    if( peer == 0 )
      throw new GeneratorApiException ("invalid peer");
    if( ActionPeer.AddGetVariable (peer) == 0 )
      throw new GeneratorApiException ("error adding get variable action");
  }

  /**
   * target reaches the peer without the null check that addGetURL makes.
   */
  public void addTellTarget (String target)
      throws GeneratorApiException {
    if( peer == 0 )
      throw new GeneratorApiException ("invalid peer");
    if( ActionPeer.AddTellTarget (peer, target) == 0 )
      throw new GeneratorApiException ("error adding tell target action");
  }

  public void addGetURL (String url, String window)
      throws GeneratorApiException {
    if( peer == 0 )
      throw new GeneratorApiException ("invalid peer");
    // Both strings are checked before the native call, so a null fails with null string and
    // nothing is added.
    if( url == null || window == null )
      throw new GeneratorApiException ("null string");
    if( ActionPeer.AddGetURL (peer, url, window) == 0 )
      throw new GeneratorApiException ("error adding get URL action");
  }

  /**
   * addNextFrame through addStopSounds take no arguments; each differs from the others only in
   * which ActionPeer function it calls and the message it throws.
   */
  public void addNextFrame ()
      throws GeneratorApiException {
    if( peer == 0 )
      throw new GeneratorApiException ("invalid peer");
    if( ActionPeer.AddNextFrame (peer) == 0 )
      throw new GeneratorApiException ("error adding next frame action");
  }

  public void addPrevFrame ()
      throws GeneratorApiException {
    if( peer == 0 )
      throw new GeneratorApiException ("invalid peer");
    if( ActionPeer.AddPrevFrame (peer) == 0 )
      throw new GeneratorApiException ("error adding previous frame action");
  }

  public void addPlay ()
      throws GeneratorApiException {
    if( peer == 0 )
      throw new GeneratorApiException ("invalid peer");
    if( ActionPeer.AddPlay (peer) == 0 )
      throw new GeneratorApiException ("error adding play action");
  }

  public void addStop ()
      throws GeneratorApiException {
    if( peer == 0 )
      throw new GeneratorApiException ("invalid peer");
    if( ActionPeer.AddStop (peer) == 0 )
      throw new GeneratorApiException ("error adding stop action");
  }

  public void addToggleQuality ()
      throws GeneratorApiException {
    if( peer == 0 )
      throw new GeneratorApiException ("invalid peer");
    if( ActionPeer.AddToggleQuality (peer) == 0 )
      throw new GeneratorApiException ("error adding toggle quality action");
  }

  public void addStopSounds ()
      throws GeneratorApiException {
    if( peer == 0 )
      throw new GeneratorApiException ("invalid peer");
    if( ActionPeer.AddStopSounds (peer) == 0 )
      throw new GeneratorApiException ("error adding stop sounds action");
  }

  /**
   * Takes its frame as an argument, while addWaitForFrame2 further down takes none.
   */
  public void addWaitForFrame (int frame)
      throws GeneratorApiException {
    if( peer == 0 )
      throw new GeneratorApiException ("invalid peer");
    if( ActionPeer.AddWaitForFrame (peer, frame) == 0 )
      throw new GeneratorApiException ("error adding wait for frame action");
  }

  /**
   * label goes to the peer without a null check.
   */
  public void addGotoLabel (String label)
      throws GeneratorApiException {
    if( peer == 0 )
      throw new GeneratorApiException ("invalid peer");
    if( ActionPeer.AddGotoLabel (peer, label) == 0 )
      throw new GeneratorApiException ("error adding goto label action");
  }

  /**
   * The arithmetic, comparison and logic methods from here to addOr take no arguments, so their
   * operands come from actions added before them, such as addPush calls.
   */
  public void addAdd ()
      throws GeneratorApiException {
    if( peer == 0 )
      throw new GeneratorApiException ("invalid peer");
    if( ActionPeer.AddAdd (peer) == 0 )
      throw new GeneratorApiException ("error adding add action");
  }

  public void addSubtract ()
      throws GeneratorApiException {
    if( peer == 0 )
      throw new GeneratorApiException ("invalid peer");
    if( ActionPeer.AddSubtract (peer) == 0 )
      throw new GeneratorApiException ("error adding subtract action");
  }

  public void addMultiply ()
      throws GeneratorApiException {
    if( peer == 0 )
      throw new GeneratorApiException ("invalid peer");
    if( ActionPeer.AddMultiply (peer) == 0 )
      throw new GeneratorApiException ("error adding multiply action");
  }

  public void addDivide ()
      throws GeneratorApiException {
    if( peer == 0 )
      throw new GeneratorApiException ("invalid peer");
    if( ActionPeer.AddDivide (peer) == 0 )
      throw new GeneratorApiException ("error adding divide action");
  }

  public void addLess ()
      throws GeneratorApiException {
    if( peer == 0 )
      throw new GeneratorApiException ("invalid peer");
    if( ActionPeer.AddLess (peer) == 0 )
      throw new GeneratorApiException ("error adding less action");
  }

  public void addAnd ()
      throws GeneratorApiException {
    if( peer == 0 )
      throw new GeneratorApiException ("invalid peer");
    if( ActionPeer.AddAnd (peer) == 0 )
      throw new GeneratorApiException ("error adding less action");
  }

  public void addOr ()
      throws GeneratorApiException {
    if( peer == 0 )
      throw new GeneratorApiException ("invalid peer");
    if( ActionPeer.AddOr (peer) == 0 )
      throw new GeneratorApiException ("error adding Or action");
  }

  /**
   * addStringExtract, addToInteger, addJump, addEndJump and addCall likewise take no arguments and
   * rely on what earlier actions left for them.
   */
  public void addStringExtract ()
      throws GeneratorApiException {
    if( peer == 0 )
      throw new GeneratorApiException ("invalid peer");
    if( ActionPeer.AddStringExtract (peer) == 0 )
      throw new GeneratorApiException ("error adding StringExtract action");
  }

  public void addToInteger ()
      throws GeneratorApiException {
    if( peer == 0 )
      throw new GeneratorApiException ("invalid peer");
    if( ActionPeer.AddToInteger (peer) == 0 )
      throw new GeneratorApiException ("error adding ToInteger action");
  }

  public void addJump ()
      throws GeneratorApiException {
    if( peer == 0 )
      throw new GeneratorApiException ("invalid peer");
    if( ActionPeer.AddJump (peer) == 0 )
      throw new GeneratorApiException ("error adding Jump action");
  }

  public void addEndJump ()
      throws GeneratorApiException {
    if( peer == 0 )
      throw new GeneratorApiException ("invalid peer");
    if( ActionPeer.AddEndJump (peer) == 0 )
      throw new GeneratorApiException ("error adding EndJump action");
  }

  public void addCall ()
      throws GeneratorApiException {
    if( peer == 0 )
      throw new GeneratorApiException ("invalid peer");
    if( ActionPeer.AddCall (peer) == 0 )
      throw new GeneratorApiException ("error adding Call action");
  }

  /**
   * value is handed to the peer as a string with no null check here, unlike in addGetURL.
   * addSetVariableArgs calls this twice in a row.
   */
  public void addPush (String value)
      throws GeneratorApiException {
    if( peer == 0 )
      throw new GeneratorApiException ("invalid peer");
    if( ActionPeer.AddPush (peer, value) == 0 )
      throw new GeneratorApiException ("error adding push action");
  }

  /**
   * which is forwarded as is; the PROP_ constants at the top of the class name codes 1 to 8.
   */
  public void addPushProperty (int which)
      throws GeneratorApiException {
    if( peer == 0 )
      throw new GeneratorApiException ("invalid peer");
    if( ActionPeer.AddPushProperty (peer, which) == 0 )
      throw new GeneratorApiException ("error adding pushProperty action");
  }

  public void addPop ()
      throws GeneratorApiException {
    if( peer == 0 )
      throw new GeneratorApiException ("invalid peer");
    if( ActionPeer.AddPop (peer) == 0 )
      throw new GeneratorApiException ("error adding pop action");
  }

  /**
   * addNot, addStringEq, addStringLength, addStringAdd and addEq take no arguments and work on
   * earlier pushed operands.
   */
  public void addNot ()
      throws GeneratorApiException {
    if( peer == 0 )
      throw new GeneratorApiException ("invalid peer");
    if( ActionPeer.AddNot (peer) == 0 )
      throw new GeneratorApiException ("error adding Not action");
  }

  public void addStringEq ()
      throws GeneratorApiException {
    if( peer == 0 )
      throw new GeneratorApiException ("invalid peer");
    if( ActionPeer.AddStringEq (peer) == 0 )
      throw new GeneratorApiException ("error adding stringEq action");
  }

  public void addStringLength ()
      throws GeneratorApiException {
    if( peer == 0 )
      throw new GeneratorApiException ("invalid peer");
    if( ActionPeer.AddStringLength (peer) == 0 )
      throw new GeneratorApiException ("error adding stringLength action");
  }

  public void addStringAdd ()
      throws GeneratorApiException {
    if( peer == 0 )
      throw new GeneratorApiException ("invalid peer");
    if( ActionPeer.AddStringAdd (peer) == 0 )
      throw new GeneratorApiException ("error adding stringAdd action");
  }

  public void addEq ()
      throws GeneratorApiException {
    if( peer == 0 )
      throw new GeneratorApiException ("invalid peer");
    if( ActionPeer.AddEq (peer) == 0 )
      throw new GeneratorApiException ("error adding Eq action");
  }

  /**
   * addIf and addEndIf are separate calls; nothing in this class checks that an addIf is later
   * matched by an addEndIf.
   */
  public void addIf ()
      throws GeneratorApiException {
    if( peer == 0 )
      throw new GeneratorApiException ("invalid peer");
    if( ActionPeer.AddIf (peer) == 0 )
      throw new GeneratorApiException ("error adding If action");
  }

  /**
   * The method int is forwarded unchanged, with no check against NOSEND, GET or POST.
   */
  public void addGetURL2 (int method)
      throws GeneratorApiException {
    // From here on the methods use braces, but keep the same check-then-call order.
    if (peer == 0) {
      throw new GeneratorApiException ("invalid peer");
    }
    if (ActionPeer.AddGetURL2 (peer, method) == 0) {
      throw new GeneratorApiException ("error adding Get URL 2 action");
    }
  }

  /**
   * Unlike addGotoFrame, no frame number is passed, so any target has to come from earlier
   * actions.
   */
  public void addGotoFrame2 () 
      throws GeneratorApiException {
    if (peer == 0) {
      throw new GeneratorApiException ("invalid peer");
    }
    if (ActionPeer.AddGotoFrame2 (peer) == 0) {
      throw new GeneratorApiException ("error adding GotoFrame2 action");
    }
  }

  /**
   * Takes no argument, unlike addTellTarget, which passes a target string.
   */
  public void addSetTarget2 () 
      throws GeneratorApiException {
    if (peer == 0) {
      throw new GeneratorApiException ("invalid peer");
    }
    if (ActionPeer.AddSetTarget2 (peer) == 0) {
      throw new GeneratorApiException ("error adding SetTarget2 action");
    }
  }

  /**
   * Neither addGetProperty nor addSetProperty passes a property code; unlike addPushProperty, any
   * code has to be supplied by earlier actions.
   */
  public void addGetProperty ()
      throws GeneratorApiException {
    if (peer == 0) {
      throw new GeneratorApiException ("invalid peer");
    }
    if (ActionPeer.AddGetProperty (peer) == 0) {
      throw new GeneratorApiException ("error adding GetProperty action");
    }
  }

  public void addSetProperty ()
      throws GeneratorApiException {
    if (peer == 0) {
      throw new GeneratorApiException ("invalid peer");
    }
    if (ActionPeer.AddSetProperty (peer) == 0) {
      throw new GeneratorApiException ("error adding SetProperty action");
    }
  }

  /**
   * addCloneSprite through addEndDrag take no arguments and call one ActionPeer function each.
   */
  public void addCloneSprite ()
      throws GeneratorApiException {
    if (peer == 0) {
      throw new GeneratorApiException ("invalid peer");
    }
    if (ActionPeer.AddCloneSprite (peer) == 0) {
      throw new GeneratorApiException ("error adding CloneSprite action");
    }
  }

  public void addRemoveSprite ()
      throws GeneratorApiException {
    if (peer == 0) {
      throw new GeneratorApiException ("invalid peer");
    }
    if (ActionPeer.AddRemoveSprite (peer) == 0) {
      throw new GeneratorApiException ("error adding RemoveSprite action");
    }
  }

  public void addTrace ()
      throws GeneratorApiException {
    if (peer == 0) {
      throw new GeneratorApiException ("invalid peer");
    }
    if (ActionPeer.AddTrace (peer) == 0) {
      throw new GeneratorApiException ("error adding Trace action");
    }
  }

  public void addStartDrag ()
      throws GeneratorApiException {
    if (peer == 0) {
      throw new GeneratorApiException ("invalid peer");
    }
    if (ActionPeer.AddStartDrag (peer) == 0) {
      throw new GeneratorApiException ("error adding StartDrag action");
    }
  }

  public void addEndDrag ()
      throws GeneratorApiException {
    if (peer == 0) {
      throw new GeneratorApiException ("invalid peer");
    }
    if (ActionPeer.AddEndDrag (peer) == 0) {
      throw new GeneratorApiException ("error adding EndDrag action");
    }
  }

  /**
   * Takes no arguments, like addStringEq and addStringLess's other comparison siblings above.
   */
  public void addStringLess ()
      throws GeneratorApiException {
    if (peer == 0) {
      throw new GeneratorApiException ("invalid peer");
    }
    if (ActionPeer.AddStringLess (peer) == 0) {
      throw new GeneratorApiException ("error adding StringLess action");
    }
  }

  /**
   * The argument-free counterpart of addWaitForFrame, which passes its frame directly.
   */
  public void addWaitForFrame2 ()
      throws GeneratorApiException {
    if (peer == 0) {
      throw new GeneratorApiException ("invalid peer");
    }
    if (ActionPeer.AddWaitForFrame2 (peer) == 0) {
      throw new GeneratorApiException ("error adding WaitForFrame2 action");
    }
  }

  public void addRandomNumber ()
      throws GeneratorApiException {
    if (peer == 0) {
      throw new GeneratorApiException ("invalid peer");
    }
    if (ActionPeer.AddRandomNumber (peer) == 0) {
      throw new GeneratorApiException ("error adding RandomNumber action");
    }
  }

  /**
   * Each MB method has a counterpart without the prefix, such as addStringLength or
   * addCharToAscii; the two call different ActionPeer functions.
   */
  public void addMBStringLength ()
      throws GeneratorApiException {
    if (peer == 0) {
      throw new GeneratorApiException ("invalid peer");
    }
    if (ActionPeer.AddMBStringLength (peer) == 0) {
      throw new GeneratorApiException ("error adding MBStringLength action");
    }
  }

  public void addCharToAscii ()
      throws GeneratorApiException {
    if (peer == 0) {
      throw new GeneratorApiException ("invalid peer");
    }
    if (ActionPeer.AddCharToAscii (peer) == 0) {
      throw new GeneratorApiException ("error adding CharToAscii action");
    }
  }

  public void addAsciiToChar ()
      throws GeneratorApiException {
    if (peer == 0) {
      throw new GeneratorApiException ("invalid peer");
    }
    if (ActionPeer.AddAsciiToChar (peer) == 0) {
      throw new GeneratorApiException ("error adding AsciiToChar action");
    }
  }

  /**
   * Takes no arguments and only asks the peer to add the action.
   */
  public void addGetTime ()
      throws GeneratorApiException {
    if (peer == 0) {
      throw new GeneratorApiException ("invalid peer");
    }
    if (ActionPeer.AddGetTime (peer) == 0) {
      throw new GeneratorApiException ("error adding GetTime action");
    }
  }

  public void addMBStringExtract ()
      throws GeneratorApiException {
    if (peer == 0) {
      throw new GeneratorApiException ("invalid peer");
    }
    if (ActionPeer.AddMBStringExtract (peer) == 0) {
      throw new GeneratorApiException ("error adding MBStringExtract action");
    }
  }

  public void addMBCharToAscii ()
      throws GeneratorApiException {
    if (peer == 0) {
      throw new GeneratorApiException ("invalid peer");
    }
    if (ActionPeer.AddMBCharToAscii (peer) == 0) {
      throw new GeneratorApiException ("error adding MBCharToAscii action");
    }
  }

  public void addMBAsciiToChar ()
      throws GeneratorApiException {
    if (peer == 0) {
      throw new GeneratorApiException ("invalid peer");
    }
    if (ActionPeer.AddMBAsciiToChar (peer) == 0) {
      throw new GeneratorApiException ("error adding MBAsciiToChar action");
    }
  }

  /**
   * Closes the block begun with addIf; it is a separate peer call with its own failure message.
   */
  public void addEndIf  ()
      throws GeneratorApiException {
    if( peer == 0 )
      throw new GeneratorApiException ("invalid peer");
    if( ActionPeer.AddEndIf (peer) == 0 )
      throw new GeneratorApiException ("error adding EndIf action");
  }

  /**
   * Sets a value on the action object rather than adding an action. transitionState is passed
   * unchanged, so the bs masks above, alone or combined, reach the peer as given.
   */
  public void setTransitionState (int transitionState)
      throws GeneratorApiException {
    if( peer == 0 )
      throw new GeneratorApiException ("invalid peer");
    if( ActionPeer.SetTransitionState (peer, transitionState) == 0 )
      throw new GeneratorApiException ("error setting transition state for action");
  }
}
