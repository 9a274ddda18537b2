/*
 * Holds one GP history row, filled through its setters. PointHistoryArrayAdapter reads it and uses
 * historyFlg to pick the + or - sign placed before point.
 */
package jp.co.sydenix.gl;

/**
 * GP履歴の一行分
 */
public class HistoryListData {
    private String date;
    private String kind;
    private String reason;
    private boolean historyFlg;
    /**
     * The adapter adds the sign from historyFlg, so a value of 300 shows as +300 or -300.
     */
    private int point;
    private int type;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    // true:獲得履歴 false:利用履歴
    public boolean isHistoryFlg() {
        return historyFlg;
    }

    public void setHistoryFlg(boolean historyFlg) {
        this.historyFlg = historyFlg;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public void setType(int type) {
        this.type = type;
    }
}
