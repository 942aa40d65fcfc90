/*
 * Represents one pile of the spider layout: it knows its screen slot and animates its cards into
 * place. The constructor adds a translucent placeholder image and builds a bounds rectangle only
 * for MAIN columns with numpile other than -1 and for HOME piles; every other pile gets null
 * bounds. reposition moves, resizes, tints and orders cards by pile type. indexOverlapByArea uses
 * those bounds to pick a drop target. dispose releases the skin each pile creates.
 */
package vlad.games.solitaires;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import vlad.games.vlibs.myui.MyUI;

class SpiderPile extends BaseCardsSet {
	/**
	 * MOVE and HEAP have no case in reposition, so calling it on those piles leaves their cards
	 * unchanged.
	 */
	enum TypePile {MAIN,MOVE,HOME,DECK,HEAP,HEAP_ENDGAME}
	/**
	 * HOME and DECK cards are drawn at 80% of full card size.
	 */
	private static final float SCALE_FACTOR=0.8F;
	private final Color selectSequence=new Color(1f, 1f, 1f, 1f);
	/**
	 * Grey tint for face-up cards that are not part of a highlighted descending run;
	 * selectSequence restores full colour.
	 */
	private final Color defaultSequence=new Color(0.6f, 0.6f, 0.6f, 1f);
	private final SolitairesGame game;
	private final int numpile;
	private final TypePile typePile;
	private final Skin skin;
	private final Rectangle rectBound;

	SpiderPile(SolitairesGame game, TypePile typePile, int numpile) {
		this.game=game;
		this.numpile=numpile;
		this.typePile=typePile;
		skin=new Skin();
		switch(typePile) {
			case MAIN:
                // A MAIN pile numbered -1 gets no placeholder and null bounds.
                if(numpile==-1) {
                    rectBound=null;
                	break;
                }
				final float MAIN_X= SolitairesGame.MARGINX;
				final float MAIN_Y= SolitairesGame.SCREEN_HEIGHT-game.CARD_HEIGHT*2-SolitairesGame.MARGINY*1;
				// The width left after NUMPILES cards and both margins is split into 9 equal gaps
				// between columns.
				final float MAIN_DISTANCE = (SolitairesGame.SCREEN_WIDTH - MAIN_X- game.CARD_WIDTH *Spider.NUMPILES - SolitairesGame.MARGINX)/9;
				final float curX=MAIN_X+ game.CARD_WIDTH *numpile+MAIN_DISTANCE*numpile;
				Image back=MyUI.createImage("place.png", skin);
				back.setName("mainBack"+numpile);
				back.setWidth(game.CARD_WIDTH);
				back.setHeight(game.CARD_HEIGHT);
				back.setPosition(curX,MAIN_Y);
                back.setColor(1,1,1,0.3f);
				back.setZIndex(0);
				group.addActor(back);
				// The bounds run from y 0 up to the top of the placeholder, so a drop anywhere
				// along the column's height counts.
				rectBound=new Rectangle(curX,0, game.CARD_WIDTH,MAIN_Y + game.CARD_HEIGHT);
				break;
			case HOME:
				final float HOME_X= SolitairesGame.MARGINX;
				final float HOME_Y= SolitairesGame.SCREEN_HEIGHT- game.CARD_HEIGHT *SCALE_FACTOR-SolitairesGame.MARGINY*2;
				// HOME piles are right-aligned. For the last pile, HOMEPILES-numpile is 1, so it
				// sits at SCREEN_WIDTH-MARGINX minus one scaled card width. Each earlier pile
				// moves left by one more scaled width plus 10.
				float startHomeX=SolitairesGame.SCREEN_WIDTH-HOME_X-((Spider.HOMEPILES-numpile)* game.CARD_WIDTH *SCALE_FACTOR+(Spider.HOMEPILES-numpile-1)*10);
				Image backHome=MyUI.createImage("place.png", skin);
				backHome.setWidth(game.CARD_WIDTH *SCALE_FACTOR);
				backHome.setHeight(game.CARD_HEIGHT *SCALE_FACTOR);
				backHome.setPosition(startHomeX, HOME_Y);
				backHome.setZIndex(0);
				backHome.setColor(1,1,1,0.3f);
				backHome.setName("homeBack" + numpile);
				group.addActor(backHome);
				rectBound=new Rectangle(startHomeX,HOME_Y, game.CARD_WIDTH *SCALE_FACTOR, game.CARD_HEIGHT *SCALE_FACTOR);
				break;
            default: rectBound=null;
		}
	}

	void dispose() {
		skin.dispose();
	}

	/**
	 * A card counts as face-down when its picture is not visible.
	 */
	int getCountShirts() {
		int count=0;
		for (int t=0;t<cards.size();t++) if(!cards.get(t).isVisiblePicture()) count++;
		return count;
	}

	Rectangle getRectBound() {
		return rectBound;
	}

	/**
	 * Определяет, с какой из пачек первая карта этой пачки пересекается по максимальной площади
	 * @param targetsPiles пачки, с которыми проверяется пересечение
	 * @param countPiles количество колон
	 * @return если было пересечение то возвращает индекс пачки, иначе -1
	 */
	int indexOverlapByArea(SpiderPile[] targetsPiles ,int countPiles) {
		Rectangle intersection=new Rectangle();
		float max=0;
		int index=-1;
		for (int i=0;i<countPiles;i++) {
			// Needs a non-empty pile, and the first countPiles entries of targetsPiles must have
			// non-null bounds; MAIN with numpile -1 and the non-MAIN/HOME types have none.
			if (Intersector.intersectRectangles(this.peekFirst().getRectBound(), targetsPiles[i].getRectBound(), intersection)) {
				float overlapArea=intersection.width*intersection.height;
				// Because of <=, ties go to the later index. Since max starts at 0, an
				// intersection of zero area still selects a pile.
				if (max<=overlapArea) {
						index=i;
						max=overlapArea;
				}
			}
		}
		return index;
	}

	@Override
	public void push(Card card) {
		super.push(card);
	}

	@Override
	protected void reposition(float timeMove) {
		float curTime=0;
		float xPile;
		float yPile;
		int amount;
		switch(typePile) {
			case MAIN:
				final float MAIN_X= SolitairesGame.MARGINX;
				final float MAIN_Y= SolitairesGame.SCREEN_HEIGHT-game.CARD_HEIGHT*2-SolitairesGame.MARGINY*1;
				// Same x formula as the constructor; both must change together or cards will drift
				// away from rectBound.
				xPile=MAIN_X+ game.CARD_WIDTH *numpile+((SolitairesGame.SCREEN_WIDTH - MAIN_X- game.CARD_WIDTH *Spider.NUMPILES - SolitairesGame.MARGINX)/9)*numpile;
				yPile=MAIN_Y;
				amount=getCountShirts();
				float childHeight;
				int visible=cards.size()-amount;
				// Once more than 7 cards are face up, gaps shrink so the column fits. Example:
				// yPile=600, 4 face-down, 10 face-up gives offsetShirt 10 and childHeight
				// (600-40)/10 = 56.
				float offsetShirt = (visible > 7 ? 10f : 20f);
				// Up to 7 face-up cards use a fixed 80 step.
				if(visible<=7) childHeight=80f;
				else childHeight=(yPile-amount*offsetShirt)/visible;
				// Each card's duration grows by timeDelta, so cards arrive one after another and
				// the last takes the full timeMove.
				float timeDelta=timeMove/cards.size();
				for (int i=0;i<cards.size();i++) {
					curTime+=timeDelta;
					cards.get(i).setZIndex(i+1);
					// A face-up card that passes isPrevRank against the card below lights both
					// cards. A break dims every face-up card up to it, so only runs after the last
					// break stay lit.
					if(game.isShowOrderedCards) {
						if (i>0) {
							if(cards.get(i).isVisiblePicture()) {
								if(!cards.get(i).isPrevRank(cards.get(i-1))) {
									for(int k=0;k<=i;k++) {
										if(cards.get(k).isVisiblePicture()) cards.get(k).setColor(defaultSequence);
									}
								} else {
									cards.get(i).setColor(selectSequence);
									cards.get(i-1).setColor(selectSequence);
								}
							}
						} else {
							if(cards.get(i).isVisiblePicture()) cards.get(i).setColor(defaultSequence);
						}
					}
					// Face-down cards are always reset to full colour, whatever highlighting was
					// set.
					if(!cards.get(i).isVisiblePicture()) cards.get(i).setColor(selectSequence);
					cards.get(i).addAction(Actions.parallel(
							Actions.sizeTo(game.CARD_WIDTH,game.CARD_HEIGHT,curTime,Interpolation.pow3),
							Actions.moveTo(xPile,yPile,curTime,Interpolation.pow3)
							));
					// Face-down cards overlap more tightly than face-up ones; each card steps down
					// from the one before.
					if(!cards.get(i).isVisiblePicture()) yPile-=offsetShirt;
					else {
						yPile-=childHeight;
					}
				}
			break;
			case HOME:
				float homeX= SolitairesGame.MARGINX;
				float homeY= SolitairesGame.SCREEN_HEIGHT- game.CARD_HEIGHT *SCALE_FACTOR-SolitairesGame.MARGINY*2;
				float curHomeX=SolitairesGame.SCREEN_WIDTH-homeX-((Spider.HOMEPILES-numpile)* game.CARD_WIDTH *SCALE_FACTOR+(Spider.HOMEPILES-numpile-1)*10);
				float curHomeY=homeY;
				// Tiny offsets make the stack show a slight edge rather than a single card.
				float offsetHomeX=0.3f;
				float offsetHomeY=0.3f;
				float timeForBack= timeMove/ cards.size();
				for (int i = 0; i< cards.size(); i++) {
					curTime+=timeForBack;
					cards.get(i).setColor(selectSequence);
					cards.get(i).addAction(Actions.parallel(
							Actions.sizeTo(game.CARD_WIDTH * SCALE_FACTOR, game.CARD_HEIGHT * SCALE_FACTOR, curTime, Interpolation.pow3),
							Actions.moveTo(curHomeX, curHomeY, curTime, Interpolation.pow3)));
					cards.get(i).setZIndex(i+1);
					curHomeX+=offsetHomeX;
					curHomeY+=offsetHomeY;
				}
			break;
			case DECK:
				float deckX= game.CARD_WIDTH * SCALE_FACTOR *1.2f+SolitairesGame.MARGINX;
				float deckY= SolitairesGame.SCREEN_HEIGHT- game.CARD_HEIGHT *SCALE_FACTOR-SolitairesGame.MARGINY*2;
				float curDeckX=deckX;
				float curDeckY=deckY;
				float offsetDeckX=0.4f;
				float offsetDeckY=0.4f;
				float timeDeckForBack=timeMove/ cards.size();
				float stackOffsetX= game.CARD_WIDTH * SCALE_FACTOR *0.3f;
				for (int i = 0; i< cards.size(); i++) {
					curTime+=timeDeckForBack;
					cards.get(i).setColor(selectSequence);
					// Face-up cards returning to the deck are flipped face-down.
					if(cards.get(i).isVisiblePicture()) {
						cards.get(i).hidePicture(0.15f);
					}
					cards.get(i).addAction(Actions.parallel(
							Actions.sizeTo(game.CARD_WIDTH * SCALE_FACTOR, game.CARD_HEIGHT * SCALE_FACTOR, curTime, Interpolation.pow3),
							Actions.moveTo(curDeckX, curDeckY, curTime, Interpolation.pow3)));
					cards.get(i).setZIndex(i+1);
					// every 10 cards start a new stack shifted to the right
					if((i+1)%10==0) {
						curDeckX+=stackOffsetX;
						curDeckY=deckY;
					}
					curDeckX+=offsetDeckX;
					curDeckY+=offsetDeckY;
				}
				break;
			case HEAP_ENDGAME:
				// Cards fly off-screen past the bottom-left corner, each 0.2 further right.
				float heapX=-game.CARD_WIDTH *1.5f;
				final float heapY=-game.CARD_HEIGHT *1.3f;
				float dt=timeMove/ cards.size();
				int drawOrder=cards.size();
				float timeDelay=0;
				for (int i = 0; i< cards.size(); i++) {
					timeDelay+=dt;
					cards.get(i).setColor(selectSequence);
					// Z order is reversed, so the first card in the list is drawn on top.
					cards.get(i).setZIndex(drawOrder--);
					// Each card spins 180 degrees while moving, then its rotation is reset to 0.
					cards.get(i).addAction(Actions.sequence(
							Actions.parallel(Actions.moveTo(heapX,heapY,timeDelay, Interpolation.pow3),Actions.rotateBy(180, timeDelay, Interpolation.pow3)),
							Actions.rotateTo(0))
					);
					heapX+=0.2f;
				}
				break;
		}
	}


}
