/*
 * Holds one owned card: its raw card index, level, experience and multiplier, stored as a
 * comma-separated string. Attack, defence and stamina are worked out from the raw card's star and
 * category together with level and multiplier, and setting experience can raise the level.
 */
package com.lorbezo.card.logic;

public class Card {

	private int rawCard;
	private int level;
	private int exp;
	private int multiple;
	
	public Card(){
		
	}
	
	/**
	 * Parses "raw,level,exp,multiple" as toString writes it. The setter order matters, because
	 * setExp reads rawCard and level.
	 */
	public Card(String s){
		String[] ss=s.split(",");
		setRawCard(Integer.valueOf(ss[0]));
		setLevel(Integer.valueOf(ss[1]));
		setExp(Integer.valueOf(ss[2]));
		setMultiple(Integer.valueOf(ss[3]));
	}
	
	public int getRawCard() {
		return rawCard;
	}
	public void setRawCard(int rawCard) {
		this.rawCard = rawCard;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public int getExp() {
		return exp;
	}
	/**
	 * Experience needed for the next level is 100*(L+1)*(L+2)/2: 100 at level 0, 300 at level 1,
	 * 600 at level 2. At level 90 it returns the current exp.
	 */
	public int getNextExp(){
		if(level==90){
			return exp;
		}else{
			return 100 * (level + 1) * (level + 2) / 2;
		}
	}
	public void setExp(int exp) {
		RawCard card=RawCard.CARDS[rawCard];
		// Cap equals the threshold for reaching the max level, e.g. 127500 for max level 50, so
		// the loop below stops at that level.
		int maxExp= 100 * (card.getMaxLevel() ) * (card.getMaxLevel()+1) / 2;
		this.exp = Math.min(exp, maxExp);
		// Raises the level until exp falls below the next threshold; it never lowers the level.
		while(this.exp>=100 * (level + 1) * (level + 2) / 2){
			level++;
		}
	}
	public int getMultiple() {
		return multiple;
	}
	public void setMultiple(int multiple) {
		this.multiple = multiple;
	}
	
	/**
	 * Integer division comes last; a 3-star category 1 card at level 10 with multiple 100 gives
	 * 3*400*10*100/200 = 6000.
	 */
	public int getAttack(){
		RawCard card=RawCard.CARDS[rawCard];
		int ret=0;
		switch (card.getCate()) {
		case 1:
			ret=card.getStar()*400*level*multiple/200;
			break;
		case 2:
			ret=card.getStar()*100*level*multiple/200;
			break;
		case 3:
			ret=card.getStar()*100*level*multiple/200;
			break;
		default:
			ret=card.getStar()*200*level*multiple/200;
			break;
		}
		return ret;
	}
	
	public int getDefend(){
		RawCard card=RawCard.CARDS[rawCard];
		int ret=0;
		switch (card.getCate()) {
		case 1:
			ret=card.getStar()*40*level*multiple/200;
			break;
		case 2:
			ret=card.getStar()*160*level*multiple/200;
			break;
		case 3:
			ret=card.getStar()*40*level*multiple/200;
			break;
		default:
			ret=card.getStar()*80*level*multiple/200;
			break;
		}
		return ret;
	}
	
	public int getPower(){
		RawCard card=RawCard.CARDS[rawCard];
		int ret=0;
		switch (card.getCate()) {
		case 1:
			ret=card.getStar()*300*level*multiple/200;
			break;
		case 2:
			ret=card.getStar()*300*level*multiple/200;
			break;
		case 3:
			ret=card.getStar()*1200*level*multiple/200;
			break;
		default:
			ret=card.getStar()*600*level*multiple/200;
			break;
		}
		return ret;
	}
	
	/**
	 * Same format the string constructor parses.
	 */
	public String toString(){
		return rawCard+","+level+","+exp+","+multiple;
	}
}
