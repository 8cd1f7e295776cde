package com.evvolia.needforspeed.Core.Components.Console;

import com.evvolia.needforspeed.Engines.Engine.Color.ColorINT;

/**
 * Console entry. The short constructors cap title and message at 500 characters.
 */
public class Log {
    /** Optional link attached to the Log. */
    public String link;

    /** Optional Title of the Log. */
    public String tittle;

    /** Message of the Log. */
    public String message;

    /** Tag of the Log used to classify the log into a category. */
    public String tag = "";

    /** Optional Color of the Log. */
    public ColorINT color;

    /**
     * Starts at 1; nothing shown here changes it.
     */
    public int quantity = 1;

    JAVARuntime.Log run;


    public Log(){

    }

    /** Constructs a Log Object.
     * @param tag Tag of the Log. For more information, check
     * {@link #tag}
     * @param message Message of the Log. For more information, check
     * {@link #message} */
    public Log(String tag, String message){
        this.tag = tag;
        if (tag == null)
            this.tag = "";
        // These constructors always leave the title null; only the four- and five-argument forms
        // set it.
        this.tittle = null;
        if (message!= null)
            if (message.length() >= 500){
                this.message  = message.substring(0, 500);
            }else{
                this.message  = message;
            }
    }

    /** Constructs a Log Object.
     * @param tag Tag of the Log. For more information, check
     * {@link #tag}
     * @param message Message of the Log. For more information, check
     * {@link #message}
     * @param link Link of the Log.
     * For more information, check
     * {@link #link} */
    public Log(String tag, String message, String link){
        this.tag = tag;
        if (tag == null)
            this.tag = "";
        this.tittle = null;
        if (message!= null)
            if (message.length() >= 500){
                this.message  = message.substring(0, 500);
            }else{
                this.message  = message;
            }

        this.link = link;
    }

    /** Constructs a Log Object.
     * @param tag Tag of the Log. For more information, check
     * {@link #tag}
     * @param tittle Tittle of the Log. For more information, check
     * {@link #tittle}
     * @param message Message of the Log. For more information, check
     * {@link #message}
     * @param link Link of the Log.
     * For more information, check
     * {@link #link} */
    public Log(String tag, String tittle, String message, String link){
        this.tag = tag;
        if (tag == null)
            this.tag = "";
        if (tittle!= null)
            if (tittle.length() >= 500){
                this.tittle  = tittle.substring(0, 500);
            }else{
                this.tittle  = tittle;
            }
        if (message!= null)
            if (message.length() >= 500){
                this.message  = message.substring(0, 500);
            }else{
                this.message  = message;
            }
        this.link = link;
    }

    /** Constructs a Log Object.
     * @param tag Tag of the Log. For more information, check
     * {@link #tag}
     * @param tittle Tittle of the Log. For more information, check
     * {@link #tittle}
     * @param message Message of the Log. For more information, check
     * {@link #message}
     * @param link Link of the Log.
     * For more information, check
     * {@link #link}
     * @param color Color of the Log. For more information, check
     * {@link #color} */
    public Log(String tag, String tittle, String message, String link, ColorINT color){
        // Unlike the other constructors, this one stores title and message without the
        // 500-character cap.
        this.tag = tag;
        if (tag == null)
            this.tag = "";
        this.tittle = tittle;
        this.message = message;
        this.link = link;
        this.color = color;
    }

    /**
     * The wrapper is created on the first call; later calls return that same instance.
     */
    public JAVARuntime.Log toJAVARuntime(){
        if (run == null){
            run = new JAVARuntime.Log(this);
        }
        return run;
    }
}
