#!/usr/bin/env python3
# 占位图生成：为 R.java 中每个位图 drawable 生成一张纯色占位 PNG（一个实心形状 + 一个词）。
# 用法：python3 tools/make_placeholders.py   （需要 ImageMagick 的 convert 和 DejaVu 字体）
# 输出：src/main/res/drawable-nodpi/NAME.png（nodpi：FocusView/SongItemView 读取的像素尺寸不被密度缩放）
import os, re, subprocess, sys

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
OUT = os.path.join(ROOT, 'src/main/res/drawable-nodpi')
FONT = '/usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf'
# values 里定义的颜色 drawable，绝不生成文件
VALUES = {'red', 'green', 'blue', 'gray', 'white', 'halt_yellow', 'half_transparent',
          'transparent', 'volume_bg', 'query_bg', 'yellow'}

PRESS, PRESS_TX = '#FFB300', 'black'   # 按下/获得焦点：琥珀色底黑字
PRESS_CAP = '#BF360C'                  # 代码自己画白色标题的按钮：按下为深橙色
SPEC = {}

def put(name, w, h, col, word='', shape='round', tx='white', rot=0):
	SPEC[name] = (w, h, col, word, shape, tx, rot)

def pair(name, w, h, col, word='', click='_click', shape='round', pcol=PRESS, ptx=PRESS_TX, rot=0):
	put(name, w, h, col, word, shape, 'white', rot)
	put(name + click, w, h, pcol, word, shape, ptx, rot)

# 主界面顶栏 101x45、底栏 120x75 (HomeActivity.java:106-148, 726-742)
for n, wd in [('call', 'Call'), ('drinks', 'Drinks'), ('sogou', 'Search'), ('service', 'Service'),
              ('scene', 'Scene'), ('voice_ctl', 'Audio')]:
	pair(n, 101, 45, '#1565C0', wd)
for n, wd in [('next', 'Next'), ('pause', 'Pause'), ('play', 'Play'), ('mute', 'Mute'), ('voice', 'Sound'),
              ('resume', 'Resume'), ('guide', 'Guide'), ('original', 'Original'), ('accompany', 'Backing'),
              ('homepage', 'Home')]:
	pair(n, 120, 75, '#00695C', wd)
pair('selected', 166, 75, '#6A1B9A', 'Selected')
pair('volume_reduce', 182, 75, '#283593', 'Vol -')
pair('volume_add', 182, 75, '#283593', 'Vol +')
pair('preview', 120, 75, '#00695C', 'Preview')
pair('btn_back', 85, 60, '#455A64', 'Back')
pair('close', 60, 60, '#B71C1C', 'X')
pair('lastpage', 40, 40, '#37474F', '<')
pair('nextpage', 40, 40, '#37474F', '>')
# 歌迷 248x379
for n, wd, c in [('fans_dance', 'Dance', '#AD1457'), ('fans_mylove', 'My Love', '#C62828'),
                 ('fans_movie', 'Movie', '#283593'), ('fans_drama', 'Opera', '#4E342E')]:
	pair(n, 248, 379, c, wd)
# 服务面板 (ServiceView.java:71-87)
pair('update_songdata', 127, 122, '#2E7D32', 'Update')
pair('benediction', 121, 121, '#AD1457', 'Wishes')
pair('bg_change', 109, 144, '#00838F', 'Backdrop')
pair('safety_instructions', 109, 144, '#B71C1C', 'Safety')
pair('singer_dl_icon', 116, 144, '#283593', 'Singer\nData')
# 场景 121x121：标题由代码以白字画在底部，故不写字
for n in ['cheers', 'hooting', 'hurray']:
	pair(n, 121, 121, '#AD1457', pcol=PRESS_CAP, ptx='white')
for n in ['dynamic', 'gentle', 'brightness', 'standard', 'auto', 'light_close']:
	pair(n, 121, 121, '#1565C0', pcol=PRESS_CAP, ptx='white')
for n in ['metting', 'station', 'construction_site', 'mahjong', 'road']:
	pair(n, 121, 121, '#2E7D32', pcol=PRESS_CAP, ptx='white')
pair('scene_exit', 121, 121, '#424242', pcol=PRESS_CAP, ptx='white')
# 音效面板
pair('ctl_add', 50, 50, '#2E7D32', '+')
pair('ctl_reduce', 50, 50, '#283593', '-')
pair('common_btn', 113, 59, '#37474F', pcol=PRESS_CAP, ptx='white')        # 标题由代码画
put('mutl_ctl', 163, 59, '#37474F')                                          # 名字不对称，照 R.java
put('mute_ctl_click', 163, 59, PRESS_CAP)
# 收藏登录
for d in range(10):
	pair('col_%d' % d, 94, 94, '#455A64', str(d))
pair('col_sure', 147, 47, '#2E7D32', 'OK')
pair('col_del', 147, 47, '#B71C1C', 'Delete')
# 已选/已唱竖标签 35x109
pair('selected_btn', 35, 109, '#455A64', 'Selected', rot=90)
pair('played_btn', 35, 109, '#455A64', 'Played', rot=90)
pair('add_song', 50, 50, '#2E7D32', '+')
pair('top_selected', 50, 50, '#1565C0', 'Top')
pair('del_selected', 50, 50, '#B71C1C', 'Del')
# 查询键盘 (EView：按下/禁用由代码叠加，无 _click)
for d in range(1, 9):
	put('textcnt_%d' % d, 128, 59, '#00695C', str(d))
put('textcnt_m', 128, 59, '#00695C', '9+')
put('textcnt_back', 63, 59, '#455A64', 'Back')
for d, wd in enumerate(['\u2014 Horiz', '| Vert', '/ Sweep', '\u2022 Dot', '\u2510 Turn'], 1):
	put('stroke_%d' % d, 122, 51, '#4E342E', wd)
put('stroke_del', 122, 51, '#B71C1C', 'Del')
put('stroke_clear', 122, 51, '#B71C1C', 'Clear')
put('stroke_back', 67, 49, '#455A64', 'Back')
for ch in 'bcdefghijklmnopqrstuvwxyz':
	put(ch, 77, 56, '#37474F', ch.upper())
put('spell_a', 77, 56, '#37474F', 'A')
put('empty', 77, 56, '#37474F', 'Space')
put('pinyin_del', 78, 57, '#B71C1C', 'Del')
put('pinyin_back', 100, 55, '#455A64', 'Back')
# FocusView：尺寸被代码读取，普通/焦点两张同尺寸
for n, wd in [('chinese', 'Chinese'), ('cantonese', 'Cantonese'), ('minnan', 'Hokkien'), ('english', 'English'),
              ('japanese', 'Japanese'), ('korean', 'Korean'), ('cambodian', 'Khmer'), ('dance', 'Dance'),
              ('otherese', 'Others'), ('all_lang', 'All')]:
	pair(n, 100, 60, '#00838F', wd)
for n, wd in [('russian', 'Russian'), ('vietnamese', 'Vietnamese'), ('indonesian', 'Indonesian'),
              ('malayan', 'Malay')]:
	pair(n, 110, 60, '#00838F', wd)
for n, wd in [('chinamen', 'CN\nMale'), ('chinawomen', 'CN\nFemale'), ('hkatmen', 'HK/TW\nMale'),
              ('hkatwomen', 'HK/TW\nFemale'), ('overseamen', 'Intl\nMale'), ('overseawomen', 'Intl\nFemale'),
              ('band', 'Band'), ('allsingers', 'All')]:
	pair(n, 110, 60, '#6A1B9A', wd)
for n, wd in [('langtype', 'Language'), ('singertype', 'Singers'), ('stroke', 'Strokes'),
              ('textnum', 'Length'), ('pinyin', 'Pinyin'), ('handwriting', 'Hand-\nwriting')]:
	pair(n, 110, 85, '#283593', wd)
# 歌曲条：尺寸被读取 (SongItemView.java:61-88)，字由 TextView 画（需浅色字）
for c, n, p in [('g', '#2E7D32', '#0F3D12'), ('y', '#E65100', '#6B2600'), ('b', '#1565C0', '#0A2F5C'),
                ('r', '#C62828', '#5C1010')]:
	put('songitembg_' + c, 508, 88, n)
	put('songitembg_' + c + 'ed', 508, 88, p)
put('songitem_bg', 508, 88, '#37474F')
put('songitem_click_bg', 508, 88, '#1C262B')
put('insertsong', 60, 40, '#6A1B9A', 'Top')
put('insertsonged', 60, 40, PRESS, 'Top', tx=PRESS_TX)
pair('priority', 60, 40, '#6A1B9A', 'Top')
# 歌手默认头像 132x172
put('male_img', 132, 172, '#1565C0', 'Male')
put('female_img', 132, 172, '#AD1457', 'Female')
put('band_img', 132, 172, '#2E7D32', 'Band')
# GL 纹理：2 的幂正方形
HUES = ['#1565C0', '#2E7D32', '#6A1B9A', '#C62828', '#00838F', '#4E342E', '#AD1457', '#283593', '#558B2F', '#37474F']
for i in range(7):
	put('bubble%d' % i, 128, 128, HUES[i], shape='circle')
FEAT = ['Disco', 'Kids', 'Revolu-\ntion', 'Waltz', 'Oldies', 'Jitter-\nbug', 'New\nSongs', 'Slow\nRock', 'Male\nSingers',
        'Female\nSingers', 'Hi-Dance', 'Rumba', 'Chorus', 'Medley', 'Birthday', 'Tango', 'Joyful', 'Opera',
        'Comedy', 'New\nSongs']
for i, wd in enumerate(FEAT):
	put('feature%02d' % (i + 1), 256, 256, HUES[i % len(HUES)], wd)
for n, wd, c, click in [('song_name', 'Songs', '#1565C0', 'song_name_click'), ('singer', 'Singers', '#6A1B9A', 'singer_click'),
                        ('top_list', 'Charts', '#C62828', 'top_list_click'), ('features', 'Themes', '#00838F', 'feature_click'),
                        ('fan', 'Fans', '#AD1457', 'fan_click'), ('new_song', 'New', '#2E7D32', 'new_song_click'),
                        ('mylove', 'My Love', '#4E342E', 'mylove_click'), ('mtv', 'MTV', '#283593', 'mtv_click')]:
	put(n, 256, 256, c, wd)
	put(click, 256, 256, PRESS, wd, tx=PRESS_TX)
for n, wd in [('song_name_text', 'Songs'), ('singer_text', 'Singers'), ('top_list_text', 'Charts'),
              ('features_text', 'Themes'), ('fan_text', 'Fans'), ('new_song_text', 'New Songs')]:
	put(n, 256, 64, '#263238', wd)   # HomeGLView 把标题画在约 4.3:1 的四边形上；256x64 两边都是 2 的幂
# 排行榜：不缩放地画进 512x512 画布 (RankingList.java:196-205)，白字画在上面
RANKS = ['all', 'cantonese', 'chinese', 'english', 'japanese', 'lovesong', 'minnan', 'newsong', 'otherese']
for i, r in enumerate(RANKS):
	put('rank_' + r, 496, 476, HUES[i % len(HUES)])
	put('rank2_' + r, 571, 45, HUES[i % len(HUES)])
put('rankitem_bg', 512, 490, '#263238')
put('rankitem_top', 488, 110, '#102027')
put('rankitem_bg2', 549, 528, '#263238')
put('rankitem_top2', 119, 119, '#102027')
# 面板与条（拉伸），深色底配浅色字
for n, w, h, c in [('bbe_bg', 646, 525, '#263238'), ('col_bg', 790, 552, '#263238'), ('col_left_frame', 712, 518, '#37474F'),
                   ('scene_bg', 864, 625, '#263238'), ('service_bg', 882, 370, '#263238'), ('speaker_bg', 802, 566, '#263238'),
                   ('voice_contrl_bg', 1092, 622, '#263238'), ('selected_bg', 447, 496, '#263238'),
                   ('querytype_bg', 870, 111, '#1C262B'), ('long_strip', 1123, 75, '#1C262B'), ('short_strip', 525, 75, '#1C262B')]:
	put(n, w, h, c)
for n in ['title_bar', 'col_title_bar', 'col_title_bg']:
	put(n, 282, 50, '#00695C')
put('col_telnum', 336, 57, '#102027', shape='full')
put('singername_bg', 132, 24, '#102027', shape='full')
put('tone_bg', 19, 252, '#212121', shape='full')
put('tone_value', 19, 252, '#43A047', shape='full')
put('pagestrip', 420, 6, '#90A4AE', shape='full')
put('pagebar', 95, 32, '#1565C0')
put('singeritem_frame', 142, 184, '#90A4AE', shape='frame')   # 画在照片之上，中间透明
put('volume_frame', 120, 40, '#37474F', shape='frame')
put('question', 48, 48, '#1565C0', '?', shape='circle')
put('selectroom_icon', 48, 48, '#00695C', 'Room', shape='circle')
put('icon', 72, 72, '#C62828', 'Sing')
put('logo', 256, 96, '#C62828', 'Karaoke')

def drawables():
	src = open(os.path.join(ROOT, 'src/main/java/kris/app/kod/R.java'), encoding='utf-8').read()
	body = src[src.index('class drawable'):]
	body = body[:body.index('}')]
	return re.findall(r'int (\w+) =', body)

def make(name, w, h, col, word, shape, tx, rot):
	cmd = ['convert', '-size', '%dx%d' % (w, h)]
	if shape == 'full':
		cmd += ['xc:' + col]
	else:
		cmd += ['xc:none', '-fill', col]
		r = max(2, min(min(w, h) // 6, 32))
		if shape == 'round':
			cmd += ['-draw', 'roundrectangle 0,0,%d,%d,%d,%d' % (w - 1, h - 1, r, r)]
		elif shape == 'circle':
			cmd += ['-draw', 'circle %d,%d %d,1' % (w // 2, h // 2, w // 2)]
		elif shape == 'frame':
			cmd += ['-fill', 'none', '-stroke', col, '-strokewidth', '6',
			        '-draw', 'roundrectangle 3,3,%d,%d,%d,%d' % (w - 4, h - 4, r, r), '-stroke', 'none']
	if word:
		lines = word.split('\n')
		tw, th = (h, w) if rot else (w, h)
		ps = min(th * 0.62 / len(lines) / 1.15, tw * 0.84 / (max(len(l) for l in lines) * 0.68), 60)
		cmd += ['-font', FONT, '-pointsize', '%.1f' % ps, '-fill', tx, '-gravity', 'center',
		        '-annotate', '%dx%d+0+0' % (rot, rot), word]
	cmd += ['-strip', '-depth', '8', '-define', 'png:compression-level=9', os.path.join(OUT, name + '.png')]
	subprocess.check_call(cmd)

def main():
	names = [n for n in drawables() if n not in VALUES]
	miss = [n for n in names if n not in SPEC]
	if miss:
		sys.exit('no placeholder spec for: ' + ' '.join(miss))
	os.makedirs(OUT, exist_ok=True)
	for n in names:
		make(n, *SPEC[n])
	print('%d placeholders in %s' % (len(names), OUT))

if __name__ == '__main__':
	main()
