/*
 * Serializable alarm record with public fields for time, volume, snooze minutes, challenge flags
 * and repeat days, passed between activities as an Intent extra.
 */
package com.app.impossibletosleep;

import java.io.Serializable;

public class Sveglia implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Default id 1000 makes finishAlarm reschedule every colored alarm.
	 */
	public int id = 1000;
	public int ora = 0;
	public int minuti = 0;
	public int giorno = 0;
	public int mese = 0;
	public int anno = 0;
	public int volume = 15;
	public int colore = 0;
	/**
	 * computeSnoozeTime replaces 0 with the stored snooze setting.
	 */
	public int posticipa = 5;
	public boolean matematica = false;
	public boolean ordina = false;
	public boolean memory = false;
	public boolean shake = false;
	public boolean pulsazioni = false;
	public boolean QRcode = false;
	public boolean tagNFC = false;
	public boolean torcia = false;
	public String nomeSveglia = "";
	public String nomeFile = "";
	public String percorsoFile = "";
	public String ripetiGiorniSett = "";
	public String nome(){
		return(nomeFile);
	}
	public int ora(){
		return(ora);
	}
}
